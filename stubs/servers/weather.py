#!/usr/bin/env python3
"""Stands in for the OpenWeatherMap API (data/2.5/weather, data/2.5/onecall, geo/1.0/direct)."""
import hashlib
import json
import math
import os
import sys
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data", "weather", "cities.json")

CONDITIONS = {
    200: ("Thunderstorm", "thunderstorm with light rain"),
    500: ("Rain", "light rain"),
    501: ("Rain", "moderate rain"),
    600: ("Snow", "light snow"),
    701: ("Mist", "mist"),
    800: ("Clear", "clear sky"),
    801: ("Clouds", "few clouds"),
    802: ("Clouds", "scattered clouds"),
    804: ("Clouds", "overcast clouds"),
}


def load_cities():
    with open(DATA, encoding="utf-8") as f:
        return json.load(f)


def distance_km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lon2 - lon1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(a))


def nearest(lat, lon):
    return min(load_cities(), key=lambda c: distance_km(lat, lon, c["lat"], c["lon"]))


def noise(*parts):
    """A stable number in [0, 1) for the given parts."""
    digest = hashlib.sha256("|".join(str(p) for p in parts).encode()).digest()
    return int.from_bytes(digest[:8], "big") / 2 ** 64


def sun_times(lat, lon, day_start_utc):
    """Sunrise and sunset (epoch seconds) of the UTC day that starts at day_start_utc."""
    n = time.gmtime(day_start_utc).tm_yday
    decl = math.radians(-23.44) * math.cos(2 * math.pi / 365 * (n + 10))
    x = -math.tan(math.radians(lat)) * math.tan(decl)
    noon = day_start_utc + (12 - lon / 15) * 3600
    if x <= -1:
        return int(noon - 12 * 3600), int(noon + 12 * 3600 - 1)
    if x >= 1:
        return int(noon), int(noon)
    half = math.degrees(math.acos(x)) / 15 * 3600
    return int(noon - half), int(noon + half)


def local_fraction_of_year(t, tz):
    lt = time.gmtime(t + tz)
    return lt.tm_mon - 1 + (lt.tm_mday - 1) / 31.0


def monthly_mean(city, t):
    tz = int(city["tz_hours"] * 3600)
    m = local_fraction_of_year(t, tz)
    i = int(m) % 12
    f = m - int(m)
    a, b = city["monthly_c"][i], city["monthly_c"][(i + 1) % 12]
    return a + (b - a) * f


def temperature_c(city, t):
    tz = int(city["tz_hours"] * 3600)
    hour = ((t + tz) % 86400) / 3600.0
    day = (t + tz) // 86400
    swing = 4.0 + 3.0 * (1 - city["wet"])
    daily_shift = (noise(city["name"], day) - 0.5) * 6
    return monthly_mean(city, t) + daily_shift + swing * math.cos(2 * math.pi * (hour - 15) / 24)


def condition(city, t, temp_c):
    block = t // (3 * 3600)
    r = noise(city["name"], "sky", block)
    wet = city["wet"]
    if r < wet * 0.12:
        return 200
    if r < wet * 0.55:
        if temp_c < 0.5:
            return 600
        return 501 if r < wet * 0.3 else 500
    if r < wet * 0.6:
        return 701
    if r < wet * 0.6 + 0.25:
        return 804 if r > wet * 0.6 + 0.15 else 802
    if r < wet * 0.6 + 0.4:
        return 801
    return 800


def f(c):
    return round(c * 9 / 5 + 32, 2)


def point(city, t):
    temp = temperature_c(city, t)
    cid = condition(city, t, temp)
    main, desc = CONDITIONS[cid]
    humidity = max(10, min(100, int(city["humidity"] + (15 if cid < 800 else -5) + (noise(city["name"], "h", t // 3600) - 0.5) * 10)))
    wind = max(0.0, city["wind_ms"] * (0.5 + noise(city["name"], "w", t // 3600)))
    clouds = {800: 0, 801: 20, 802: 45, 804: 95}.get(cid, 90)
    return {
        "temp_c": temp, "id": cid, "main": main, "description": desc, "humidity": humidity,
        "wind_mph": round(wind * 2.23694, 2), "wind_deg": int(noise(city["name"], "d", t // 3600) * 360),
        "clouds": clouds, "pressure": int(1013 + (noise(city["name"], "p", t // 86400) - 0.5) * 30),
        "feels_c": temp - (wind * 0.7 if temp < 10 else -(humidity - 40) * 0.05),
        "visibility": 2000 if cid == 701 else (6000 if cid < 800 else 10000),
        "pop": 0.8 if cid < 700 else (0.3 if cid in (802, 804) else 0.0),
    }


def weather_list(p):
    return [{"id": p["id"], "main": p["main"], "description": p["description"],
             "icon": ""}]


def current(lat, lon, now):
    city = nearest(lat, lon)
    p = point(city, now)
    tz = int(city["tz_hours"] * 3600)
    day_start = (now // 86400) * 86400
    sunrise, sunset = sun_times(city["lat"], city["lon"], day_start)
    temps = [temperature_c(city, day_start - tz + h * 3600) for h in range(24)]
    return {
        "coord": {"lat": round(lat, 4), "lon": round(lon, 4)},
        "weather": weather_list(p),
        "base": "stations",
        "main": {"temp": f(p["temp_c"]), "feels_like": f(p["feels_c"]), "temp_min": f(min(temps)),
                 "temp_max": f(max(temps)), "pressure": p["pressure"], "humidity": p["humidity"]},
        "visibility": p["visibility"],
        "wind": {"speed": p["wind_mph"], "deg": p["wind_deg"]},
        "clouds": {"all": p["clouds"]},
        "dt": now,
        "sys": {"country": city["country"], "sunrise": sunrise, "sunset": sunset},
        "timezone": tz,
        "name": city["name"],
        "cod": 200,
    }


def onecall(lat, lon, now):
    city = nearest(lat, lon)
    tz = int(city["tz_hours"] * 3600)
    hour0 = (now // 3600) * 3600
    hourly = []
    for h in range(48):
        t = hour0 + h * 3600
        p = point(city, t)
        hourly.append({"dt": t, "temp": f(p["temp_c"]), "feels_like": f(p["feels_c"]), "humidity": p["humidity"],
                       "pressure": p["pressure"], "wind_speed": p["wind_mph"], "wind_deg": p["wind_deg"],
                       "clouds": p["clouds"], "pop": p["pop"], "weather": weather_list(p)})
    daily = []
    local_day0 = ((now + tz) // 86400) * 86400 - tz
    for d in range(8):
        start = local_day0 + d * 86400
        temps = {h: temperature_c(city, start + h * 3600) for h in range(24)}
        noon = point(city, start + 12 * 3600)
        ids = [condition(city, start + h * 3600, temps[h]) for h in range(0, 24, 3)]
        worst = min(ids)
        sunrise, sunset = sun_times(city["lat"], city["lon"], ((start + 12 * 3600) // 86400) * 86400)
        main, desc = CONDITIONS[worst]
        daily.append({
            "dt": start + 12 * 3600, "sunrise": sunrise, "sunset": sunset,
            "temp": {"min": f(min(temps.values())), "max": f(max(temps.values())), "morn": f(temps[8]),
                     "day": f(temps[13]), "eve": f(temps[18]), "night": f(temps[23])},
            "humidity": noon["humidity"], "pressure": noon["pressure"], "wind_speed": noon["wind_mph"],
            "wind_deg": noon["wind_deg"], "clouds": noon["clouds"],
            "pop": round(sum(1 for i in ids if i < 700) / len(ids), 2),
            "uvi": round(max(0.0, 10 * math.cos(math.radians(city["lat"] - 23.44 * math.cos(2 * math.pi / 365 * (time.gmtime(start).tm_yday + 10)))) * (1 - noon["clouds"] / 150)), 1),
            "weather": [{"id": worst, "main": main, "description": desc, "icon": ""}],
        })
    p = point(city, now)
    cur = current(lat, lon, now)
    return {"lat": round(lat, 4), "lon": round(lon, 4), "timezone_offset": tz,
            "current": {"dt": now, "sunrise": cur["sys"]["sunrise"], "sunset": cur["sys"]["sunset"],
                        "temp": f(p["temp_c"]), "feels_like": f(p["feels_c"]), "humidity": p["humidity"],
                        "pressure": p["pressure"], "visibility": p["visibility"], "wind_speed": p["wind_mph"],
                        "wind_deg": p["wind_deg"], "clouds": p["clouds"], "weather": weather_list(p)},
            "hourly": hourly, "daily": daily}


def geo(q, limit):
    name = q.split(",")[0].strip().lower()
    country = q.split(",")[1].strip().upper() if "," in q else None
    found = [c for c in load_cities() if name and c["name"].lower().startswith(name)
             and (country is None or c["country"] == country)]
    return [{"name": c["name"], "country": c["country"], "lat": c["lat"], "lon": c["lon"]} for c in found[:limit]]


class Handler(BaseHTTPRequestHandler):
    def send_json(self, code, obj):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        q = {k: v[0] for k, v in urllib.parse.parse_qs(url.query).items()}
        now = int(q["dt"]) if "dt" in q else int(time.time())
        try:
            if url.path in ("/data/2.5/weather", "/data/2.5/onecall"):
                if "q" in q and url.path == "/data/2.5/weather":
                    places = geo(q["q"], 1)
                    if not places:
                        self.send_json(404, {"cod": "404", "message": "city not found"})
                        return
                    lat, lon = places[0]["lat"], places[0]["lon"]
                else:
                    lat, lon = float(q["lat"]), float(q["lon"])
                if not (-90 <= lat <= 90 and -180 <= lon <= 180):
                    self.send_json(400, {"cod": "400", "message": "wrong latitude or longitude"})
                    return
                units = q.get("units", "standard")
                data = current(lat, lon, now) if url.path.endswith("weather") else onecall(lat, lon, now)
                self.send_json(200, convert(data, units))
            elif url.path == "/geo/1.0/direct":
                self.send_json(200, geo(q.get("q", ""), int(q.get("limit", "5"))))
            else:
                self.send_json(404, {"cod": "404", "message": "Internal error"})
        except (KeyError, ValueError):
            self.send_json(400, {"cod": "400", "message": "Nothing to geocode"})

    def log_message(self, fmt, *args):
        sys.stderr.write("weather: " + (fmt % args) + "\n")


TEMP_KEYS = {"temp", "feels_like", "temp_min", "temp_max", "min", "max", "morn", "day", "eve", "night"}


def convert(obj, units):
    """The data is made in imperial units; metric and standard (Kelvin) are converted from it."""
    if units == "imperial":
        return obj
    def temp(v):
        c = (v - 32) * 5 / 9
        return round(c if units == "metric" else c + 273.15, 2)
    def walk(o, key=None):
        if isinstance(o, dict):
            return {k: walk(v, k) for k, v in o.items()}
        if isinstance(o, list):
            return [walk(v) for v in o]
        if key in TEMP_KEYS and isinstance(o, (int, float)):
            return temp(o)
        if key in ("speed", "wind_speed") and isinstance(o, (int, float)):
            return round(o / 2.23694, 2)
        return o
    return walk(obj)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8097
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
