/*
 * Turns epoch-second timestamps into display strings and into checks for today, tomorrow,
 * yesterday and the current or previous hour. Formatters that take zoneOffset treat it as seconds
 * east of UTC and render in that fixed zone. The other formatters and every isX check read times
 * in the device default zone. The object holds no state, and each call builds its own Calendar and
 * formatter. Both getShortDate overloads ask isToday and isTomorrow first and fall back to a "d
 * MMM" date.
 */
package com.welrovan.smart.android.beta.weather.common

import android.content.Context
import com.welrovan.smart.android.beta.weather.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

object CalendarUtils {
fun getTime(time:Long, zoneOffset:Int):String{
/*Get Converted zone time from epoch time seconds & zoneOffset*/
    var c=Calendar.getInstance()
    // Input is in epoch seconds, and multiplying by 1000 gives the milliseconds Calendar expects,
    // e.g. 1700000000 becomes 1700000000000.
    c.timeInMillis=(time*1000)
/*sets zoneOffset*/
    c.timeZone=SimpleTimeZone((zoneOffset*1000), "UTC")
    var min: String ?=null
    // Only the minutes get a leading zero, so 9 hours 5 minutes gives "9:05" and the hour stays
    // unpadded.
    if(c.get(Calendar.MINUTE)<10){
        min="0"+c.get(Calendar.MINUTE)

    }else{
        min=c.get(Calendar.MINUTE).toString()
    }
    var hours=c.get(Calendar.HOUR_OF_DAY).toString()
    return "$hours:$min"
}

    fun getFullTime(time:Long,zoneOffset:Int):String{
        val calendar= Calendar.getInstance(Locale.getDefault())
        calendar.timeInMillis=time*1000
        // The pattern uses a 24-hour clock in the offset zone, e.g. "3 Mar, 14:05".
        val sdf =SimpleDateFormat("d MMM, HH:mm", Locale.getDefault());
        sdf.timeZone=SimpleTimeZone((zoneOffset*1000),"UTC")
        return sdf.format(calendar.time);
    }

    fun getFullTime(zoneOffset: Int):String{
        // The instant is the current time, shown in the offset zone as a 12-hour time followed by
        // the weekday and date.
        val calendar= Calendar.getInstance(Locale.getDefault())
        val sdf =SimpleDateFormat("hh:mm a, EEE d MMM ", Locale.getDefault());
        sdf.timeZone=SimpleTimeZone((zoneOffset*1000),"UTC")
        return sdf.format(calendar.time);
    }

/**
 * Returns true only when the timestamp falls on the current day and its hour of day equals the
 * current hour, with both read in the device default zone.
 */
fun isCurrentHr(timeNow:Long):Boolean{
    when{
        (isToday(timeNow)) ->{
            val cal=Calendar.getInstance(Locale.getDefault())
            cal.timeInMillis=(timeNow*1000)
            return (Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY)==cal.get(Calendar.HOUR_OF_DAY))
        }
    }
    return false
}

    fun isPrevHour(time:Long):Boolean{
        val cal=Calendar.getInstance(Locale.getDefault())
            // Going back one hour crosses midnight, so at 00:30 on 1 Jan the target is hour 23 of
            // 31 Dec. That is why year and day-of-year are compared as well as the hour.
            cal.add(Calendar.HOUR,-1);

        val cal2=Calendar.getInstance(Locale.getDefault())
        cal2.timeInMillis=(time*1000)
        return cal.get(Calendar.YEAR)==cal2.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR)==cal2.get(Calendar.DAY_OF_YEAR) && cal.get(Calendar.HOUR_OF_DAY)==cal2.get(Calendar.HOUR_OF_DAY)
    }

fun isSameTimeZone(zoneOffset: Int):Boolean{
    val mTimeZone= TimeZone.getDefault()
    // getOffset at the current instant includes any daylight saving shift, and dividing by 1000
    // turns milliseconds into seconds to match zoneOffset, e.g. 3600000 against 3600.
    return zoneOffset==mTimeZone.getOffset(System.currentTimeMillis())/1000
}

fun getTimeHr(time: Long,zoneOffset: Int,locale: Locale=Locale.getDefault()): String {
    val calendar = Calendar.getInstance(locale)
    calendar.timeInMillis = time * 1000
    val sdf = SimpleDateFormat("hh:mm a", locale);
    sdf.timeZone=SimpleTimeZone((zoneOffset*1000),"UTC")
    // Upper-casing in the given locale turns day-period markers such as "pm" into "PM".
    return sdf.format(calendar.time).uppercase(locale);
}

/**
 * No zone is set on the formatter, so the date is rendered in the device default zone.
 */
fun getFormattedDate(time: Long,locale: Locale=Locale.getDefault()): String {
    val calendar = Calendar.getInstance(locale)
    calendar.timeInMillis = time * 1000
    val sdf = SimpleDateFormat("EEEE, MMM d", locale);
    return sdf.format(calendar.time);
}

    fun getShortDate(time:Long,zoneOffset: Int,locale: Locale=Locale.getDefault()):String{
        // Today and tomorrow are judged in the device default zone, while the fallback date is
        // formatted in the zoneOffset zone.
        if(isToday(time)){return "Today"}
        if(isTomorrow(time)){return "Tomorrow"}
        val calendar= Calendar.getInstance(locale)
        calendar.timeInMillis=time*1000
        val sdf =SimpleDateFormat("d MMM", locale);
        sdf.timeZone=SimpleTimeZone((zoneOffset*1000),"UTC")
        return sdf.format(calendar.time);
    }

    fun getShortDate(context: Context,time:Long,zoneOffset: Int,locale: Locale=Locale.getDefault()):String{
        // Works like the overload above but takes the labels from string resources, so they follow
        // the app's translations.
        if(isToday(time)){return context.getString(R.string.today)}
        if(isTomorrow(time)){return context.getString(R.string.tomorrow)}
        val calendar= Calendar.getInstance(locale)
        calendar.timeInMillis=time*1000
        val sdf =SimpleDateFormat("d MMM", locale);
        sdf.timeZone=SimpleTimeZone((zoneOffset*1000),"UTC")
        return sdf.format(calendar.time);
    }
    fun getShortDayOfWeek(time: Long,zoneOffset: Int,locale: Locale=Locale.getDefault()): String {
        val calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = time * 1000
        val sdf = SimpleDateFormat("EEEE",locale);
        sdf.timeZone=SimpleTimeZone((zoneOffset*1000),"UTC")
       return sdf.format(calendar.time);
    }
    /**
     * Shows the day and a two-digit month, e.g. "5/03", in the device default zone.
     */
    fun getNumericDate(time: Long,locale: Locale=Locale.getDefault()): String {
        val calendar = Calendar.getInstance(locale)
        calendar.timeInMillis = time * 1000
        val sdf = SimpleDateFormat("d/MM",locale);
        return sdf.format(calendar.time);
    }

fun getFormattedHour(time: Long,locale: Locale=Locale.getDefault()): String {
    val epochTime = (time * 1000)
    // The SHORT style follows the locale's own clock convention, either 12-hour or 24-hour.
    val dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT,locale)
    return dateFormat.format(Date(epochTime))
}

    /**
     * A match needs both the year and the day-of-year, so the same day number in different years
     * is not treated as today.
     */
    fun isToday(time: Long,locale: Locale=Locale.getDefault()): Boolean {
        val today: Calendar = Calendar.getInstance(locale)
        val cal: Calendar = Calendar.getInstance(locale)
        cal.timeInMillis = (time * 1000)
        val todayYear = today.get(Calendar.YEAR)
        val calYear = cal.get(Calendar.YEAR)
        return todayYear == calYear && today.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)
    }

    fun isTomorrow(time: Long,locale: Locale=Locale.getDefault()): Boolean {
        val tomorrow: Calendar = Calendar.getInstance(locale)
        // shifting the calendar handles month and year boundaries
        tomorrow.add(Calendar.DAY_OF_YEAR, 1)
        val cal: Calendar = Calendar.getInstance(locale)
        cal.timeInMillis = (time * 1000)
        return tomorrow.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == cal.get(
            Calendar.DAY_OF_YEAR
        )
    }

    fun isYesterday(time: Long,locale: Locale=Locale.getDefault()): Boolean {
        val yesterday: Calendar = Calendar.getInstance(locale)
        // shifting the calendar handles month and year boundaries
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        val cal: Calendar = Calendar.getInstance(locale)
        cal.timeInMillis = (time * 1000)
        return yesterday.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == cal.get(
            Calendar.DAY_OF_YEAR
        )
    }

}
