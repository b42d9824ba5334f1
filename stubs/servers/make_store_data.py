#!/usr/bin/env python3
"""Writes the small files of store-data/files (theme and icon-pack zips, wallpaper and preview jpgs) from store-data/*.json."""
import io
import json
import os
import struct
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "store-data")
FILES = os.path.join(DATA, "files")

DC_BITS = [0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0]
DC_VALS = list(range(12))
AC_BITS = [0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d]
AC_VALS = [0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
           0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
           0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
           0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
           0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
           0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
           0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
           0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
           0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
           0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
           0xf9, 0xfa]


def huff_codes(bits, vals):
    codes, code, k = {}, 0, 0
    for length in range(1, 17):
        for _ in range(bits[length - 1]):
            codes[vals[k]] = (code, length)
            code += 1
            k += 1
        code <<= 1
    return codes


def jpeg(width, height, rgb):
    """Baseline JPEG of one solid colour (every 8x8 block carries only its DC value)."""
    r, g, b = rgb
    ycc = (0.299 * r + 0.587 * g + 0.114 * b,
           128 - 0.168736 * r - 0.331264 * g + 0.5 * b,
           128 + 0.5 * r - 0.418688 * g - 0.081312 * b)
    dcs = [int(round(8 * (v - 128))) for v in ycc]
    dc, ac = huff_codes(DC_BITS, DC_VALS), huff_codes(AC_BITS, AC_VALS)
    out = bytearray()
    acc, n = 0, 0

    def put(value, length):
        nonlocal acc, n
        acc = (acc << length) | (value & ((1 << length) - 1))
        n += length
        while n >= 8:
            byte = (acc >> (n - 8)) & 0xff
            out.append(byte)
            if byte == 0xff:
                out.append(0)
            n -= 8

    blocks = ((width + 7) // 8) * ((height + 7) // 8)
    for i in range(blocks):
        for c in range(3):
            diff = dcs[c] if i == 0 else 0
            size = abs(diff).bit_length()
            put(*dc[size])
            if size:
                put(diff if diff > 0 else diff - 1 + (1 << size), size)
            put(*ac[0x00])
    if n:
        put(0x7f, 8 - n)
    head = bytearray(b"\xff\xd8")
    head += b"\xff\xe0" + struct.pack(">H5sBBBHHBB", 16, b"JFIF\0", 1, 1, 0, 1, 1, 0, 0)
    head += b"\xff\xdb" + struct.pack(">HB", 67, 0) + bytes([1] * 64)
    head += b"\xff\xc0" + struct.pack(">HBHHB", 17, 8, height, width, 3) + bytes([1, 0x11, 0, 2, 0x11, 0, 3, 0x11, 0])
    for cls_id, bits, vals in ((0x00, DC_BITS, DC_VALS), (0x10, AC_BITS, AC_VALS)):
        head += b"\xff\xc4" + struct.pack(">HB", 3 + 16 + len(vals), cls_id) + bytes(bits) + bytes(vals)
    head += b"\xff\xda" + struct.pack(">HB", 12, 3) + bytes([1, 0, 2, 0, 3, 0]) + bytes([0, 63, 0])
    return bytes(head + out + b"\xff\xd9")


def colour(hex_code):
    h = hex_code.lstrip("#")
    return int(h[0:2], 16), int(h[2:4], 16), int(h[4:6], 16)


def write(path, data):
    full = os.path.join(FILES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)


def zip_bytes(entries):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            z.writestr(name, data)
    return buf.getvalue()


def main():
    with open(os.path.join(DATA, "themes.json")) as f:
        themes = json.load(f)
    with open(os.path.join(DATA, "wallpapers.json")) as f:
        wallpapers = json.load(f)
    with open(os.path.join(DATA, "icons.json")) as f:
        icons = json.load(f)
    with open(os.path.join(DATA, "masters.json")) as f:
        masters = json.load(f)
    for c in masters["categories"]:
        write(c["imagePath"], jpeg(32, 32, colour(c["art"])))
    for t in themes:
        rgb = colour(t["art"])
        write(t["thumbnailPath"], jpeg(48, 80, rgb))
        for p in t["screenshotPaths"]:
            write(p, jpeg(48, 80, rgb))
        write(t["icon"], jpeg(16, 16, rgb))
        write(t["promo"], jpeg(80, 40, rgb))
        appfilter = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n    <iconback img1="iconback" />\n    <scale factor="0.8" />\n</resources>\n'
        write(t["filePath"], zip_bytes([
            ("theme.json", json.dumps({"name": t["name"], "version": t["version"], "thumb": "default_cover.webp"})),
            ("config.xml", '<?xml version="1.0" encoding="utf-8"?>\n<config>\n    <name>%s</name>\n</config>\n' % t["name"]),
            ("appfilter.xml", appfilter),
            ("preview/screen1.jpg", jpeg(48, 80, rgb)),
            ("images/single_wallpaper.jpg", jpeg(96, 160, rgb)),
            ("images/single_wallpaper_thumb.jpg", jpeg(24, 40, rgb)),
        ]))
    for w in wallpapers:
        rgb = colour(w["art"])
        write(w["thumbnailpath"], jpeg(48, 80, rgb))
        write(w["filepath"], jpeg(96, 160, rgb))
    for i in icons:
        rgb = colour(i["art"])
        write(i["thumbnailPath"], jpeg(48, 48, rgb))
        for p in i["screenshotPaths"]:
            write(p, jpeg(48, 80, rgb))
        write(i["filePath"], zip_bytes([
            ("appfilter.xml", '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n    <scale factor="0.9" />\n</resources>\n'),
            ("preview/screen1.jpg", jpeg(48, 80, rgb)),
        ]))


if __name__ == "__main__":
    main()
