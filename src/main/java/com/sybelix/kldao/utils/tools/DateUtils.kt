/*
 * Converts between date strings, Date and Calendar values, epoch numbers and readable durations,
 * with a singleton object holding stateless helpers. Every method builds its own SimpleDateFormat
 * from a pattern argument, a fixed pattern or one of the pattern constants, so calls share no
 * formatter state and need no order. Most methods use the JVM default time zone; StringData alone
 * pins GMT+8. Parse failures mostly turn into 0, an empty string or false instead of an exception,
 * though the getCalendar overloads and compareDate let ParseException escape.
 */
package com.sybelix.kldao.utils.tools

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * SimpleDateFormat pattern strings: HH is the 24-hour clock, SSS is milliseconds, and the
     * literal Chinese characters appear verbatim in formatted output.
     */
    val PATTERN_YM = "yyyy-MM"
    val PATTERN_YMD = "yyyy-MM-dd"
    val PATTERNYMD = "yyyyMMdd"
    val PATTERN_MDHM = "MM月dd日 HH:mm"
    val PATTERN_YMDHMS = "yyyy-MM-dd HH:mm:ss"
    val PATTERN_YMD_HMS = "yyyy-MM-dd HH-mm-ss"
    val PATTERN_YMDHM = "yyyy年MM月dd日 HH:mm"
    val PATTERN_YMDH = "yyyy-MM-dd HH"
    val PATTERN_MDHMS = "MM-dd HH:mm:ss"
    val PATTERN_YMDHMSS = "yyyy-MM-dd HH:mm:ss.SSS"
    val PATTERN_HMS = "HH:mm:ss"
    val PATTERN_HM = "HH:mm"

    /**
     * Returns epoch milliseconds for the parsed string, or 0 when StringUtil.isEmpty reports the
     * input empty or parsing fails, so callers cannot tell a failure from the epoch itself.
     */
    fun getTimestamp(date: String, pattern: String): Long {
        if (StringUtil.isEmpty(date)) return 0
        val simpleDateFormat: SimpleDateFormat = SimpleDateFormat(pattern)
        try {
            val dt: Date = simpleDateFormat.parse(date)
            return dt.time
        } catch (e: ParseException) {
        }

        return 0
    }

    fun getDate(timestamp: Long, pattern: String): String {
        // The timestamp is taken as seconds and scaled to milliseconds, unlike getTimestamp, which
        // returns milliseconds.
        val date: Date = Date(timestamp * 1000)
        /* 小写的mm表示的是分钟 */
        val sdf: SimpleDateFormat = SimpleDateFormat(pattern)
        return sdf.format(date)
    }

    fun getDate(date: Date, pattern: String): String {
        /* 小写的mm表示的是分钟 */
        val sdf: SimpleDateFormat = SimpleDateFormat(pattern)
        return sdf.format(date)
    }

    fun getDate(pattern: String): String {
        /* 小写的mm表示的是分钟 */
        val sdf: SimpleDateFormat = SimpleDateFormat(pattern)
        // Formats the current moment in the default time zone.
        return sdf.format(Date(System.currentTimeMillis()))
    }

    /**
     * 检查日期字符串是否有效
     *
     * @param date
     * @param pattern
     * @return
     */
    fun isValidDate(date: String, pattern: String): Boolean {
        val formatter: SimpleDateFormat = SimpleDateFormat(pattern)
        try {
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over; parse(String) still accepts text that only begins with a valid date.
            formatter.setLenient(false)
            formatter.parse(date)
        } catch (e: ParseException) {
            return false
        }
        return true
    }

    @Throws(ParseException::class)
    fun getCalendar(strDate: String, pattern: String): Calendar {
        val sdf: SimpleDateFormat = SimpleDateFormat(pattern)
        val date: Date = sdf.parse(strDate)
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        return calendar
    }


    @Throws(ParseException::class)
    fun getCalendar(timestamp: Long, pattern: String): Calendar {
        // Round-trips through a string in the pattern, so the calendar keeps only the fields the
        // pattern holds; with PATTERN_YMD the result sits at midnight of that day.
        val date: String = getDate(timestamp, pattern)


        val sdf: SimpleDateFormat = SimpleDateFormat(pattern)
        val date1: Date = sdf.parse(date)
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date1)
        return calendar

    }

    /**
     * 历史日期+间隔月数后的日期
     *
     * @param startDate    历史日期
     * @param distanceMonth  间隔月数
     * @return
     */
    fun getOldDate(startDate: String, distanceMonth: Int): String {
        val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM")
        val date: Date = simpleDateFormat.parse(startDate)
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(date)
        // Calendar is lenient by default, so a month past December carries into the next year:
        // November plus 3 gives February of the following year, and a negative distance works
        // backwards.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + distanceMonth) // 此前get方法获取的鱼日期相关的一个属性，所以使用set方法进行设置，使用add方法也可以
        var returnDate: Date? = null
        try {
            // Format-then-parse keeps the result at the first day of the month, matching the
            // "yyyy-MM" output.
            returnDate = simpleDateFormat.parse(simpleDateFormat.format(calendar.time))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return simpleDateFormat.format(returnDate)
    }

    /**
     * 拆分日期
     *
     * @param date 2019-05-23 11:30:00
     * @return 2019-05-23
     */
    fun getStringDate(date: String): String {
        var sampleDate: String = ""
        try {
            if (!StringUtil.isEmpty(date)) {
                // Input without a space yields an empty string rather than the whole input.
                if (date.contains(" ")) {
                    val split: List<String> = date.split(" ")
                    sampleDate = split[0]
                }
            }

        } catch (e: Exception) {
        }

        return sampleDate
    }

    /**
     * 拆分时间
     *
     * @param date 2019-05-23 11:30:00
     * @return 11:30:00
     */
    fun getStringTime(date: String): String {
        var sampleTime: String = ""
        try {
            if (!StringUtil.isEmpty(date)) {
                if (date.contains(" ")) {
                    val split: List<String> = date.split(" ")
                    // Takes the first 8 characters of the part after the first space; a time part
                    // shorter than that throws, which the catch turns into an empty result.
                    sampleTime = split[1].substring(0, 8)
                }
            }

        } catch (e: Exception) {
        }

        return sampleTime
    }

    fun getStringDateTime(date: String): String {
        var sampleTime: String = date
        try {
            if (!StringUtil.isEmpty(date)) {
                // Cuts everything from the first dot, so a PATTERN_YMDHMSS value loses its ".SSS"
                // part; input without a dot comes back unchanged.
                if (date.contains(".")) {
                    sampleTime = date.split(".")[0]
                }
            }

        } catch (e: Exception) {
        }

        return sampleTime
    }

    /**
     * @param starTime
     * @param endTime
     * @param pattern
     * @param timeType 1天 2小时 0都显示
     * @return
     */
    fun getTimeDifference(starTime: String, endTime: String, pattern: String, timeType: Int = 0): String? {
        var diff: String?
        var days: Long = 0
        var hour: Long = 0
        var min: Long = 0
        var sec: Long = 0
        val simpleDateFormat: SimpleDateFormat = SimpleDateFormat(pattern)

        try {
            val d1: Date = simpleDateFormat.parse(starTime)
            val d2: Date = simpleDateFormat.parse(endTime)
            val diffMSec: Long = d2.getTime() - d1.getTime()

            // Integer division truncates toward zero, so for an end before the start every part
            // below comes out negative or zero.
            days = diffMSec / (60 * 60 * 24 * 1000)
            if (timeType == 1) {
                // Negated, so timeType 1 gives a positive day count when the start lies after the
                // end.
                return (days * -1).toString()
            }
            if (timeType == 2) {
                return (diffMSec / (60 * 60 * 1000)).toString()
            }
            // Each unit subtracts the larger units already taken: 90061000 ms gives 1 天1 小时1 分1 秒.
            hour = diffMSec / (60 * 60 * 1000) - days * 24
            min = diffMSec / (60 * 1000) - days * 24 * 60 - hour * 60
            sec = diffMSec / 1000 - days * 24 * 60 * 60 - hour * 60 * 60 - min * 60
            diff = days.toString() + " 天" + hour + " 小时" + min + " 分" + sec + " 秒"

        } catch (e: ParseException) {
            return ""
        }

        return diff
    }


    fun getTimeDiff(starTime: String, endTime: String, pattern: String): String? {
        var diff: String?
        var days: Long = 0
        var hour: Long = 0
        var min: Long = 0
        var sec: Long = 0
        val simpleDateFormat: SimpleDateFormat = SimpleDateFormat(pattern)

        try {
            val d1: Date = simpleDateFormat.parse(starTime)
            val d2: Date = simpleDateFormat.parse(endTime)
            val diffMSec: Long = d2.getTime() - d1.getTime()

            // Each unit is the remainder left after the larger units, so for 2 hours 5 minutes
            // hour is 2 and min is 5.
            days = diffMSec / (60 * 60 * 24 * 1000)

            hour = diffMSec / (60 * 60 * 1000) - days * 24
            min = diffMSec / (60 * 1000) - days * 24 * 60 - hour * 60
            sec = diffMSec / 1000 - days * 24 * 60 * 60 - hour * 60 * 60 - min * 60
            // More than ten full days apart returns the start string as given instead of a
            // relative phrase.
            if (days > 10) {
                return starTime
            }
            // Only the largest nonzero unit is shown, so 2 hours 5 minutes becomes "2小时前"; an end
            // at or before the start gives an empty string.
            diff = if (days > 0) {
                days.toString() + "天前"
            } else if (hour > 0) {
                hour.toString() + "小时前"
            } else if (min > 0) {
                min.toString() + "分钟前"
            } else if (sec > 0) {
                sec.toString() + "秒前"
            } else {
                ""
            }

        } catch (e: ParseException) {
            return ""
        }

        return diff
    }

    fun getTimeDiffYear(starTime: String, endTime: String, pattern: String): Int {
        var days: Long = 0
        val simpleDateFormat: SimpleDateFormat = SimpleDateFormat(pattern)

        try {
            val d1: Date = simpleDateFormat.parse(starTime)
            val d2: Date = simpleDateFormat.parse(endTime)
            val diffMSec: Long = d2.getTime() - d1.getTime()
            // Years are whole days divided by 365 with truncation, ignoring leap days, so 729 days
            // counts as 1 year.
            days = diffMSec / (60 * 60 * 24 * 1000) / 365
        } catch (e: ParseException) {
            return 0
        }

        return days.toInt()
    }


    /**
     * 将毫秒数拆分为时、分、秒
     *1小时 3600000
     * @param timestamp
     * @param timeType 未使用
     * @return
     */
    fun getCountdown(timestamp: Long, timeType: Int = 0): ArrayList<String> {
        val arrayList = arrayListOf<String>("00","00","00")
        val msPerHour=3600000L
        var hour: Long = 0
        var min: Long = 0
        var sec: Long = 0
        try {
            // Hours are not capped at 24, and the parts are plain numbers without zero padding:
            // 3725000 ms gives ["1", "2", "5"].
            hour = timestamp / msPerHour
            min = timestamp / (60 * 1000) - hour * 60
            sec = timestamp / 1000 - hour * 60 * 60 - min * 60
            arrayList[0]= hour.toString()
            arrayList[1]= min.toString()
            arrayList[2]= sec.toString()
        } catch (e: ParseException) {
            return  arrayList
        }
        return arrayList
    }


    /**
     * 天时分秒
     * @param timestamp
     * @param timeType 1天 2小时 0都显示
     * @return
     */
    fun getDayTime(timestamp: Long, timeType: Int = 0): String {
        var diff: String
        var days: Long = 0
        val msPerDay=86400000L
        var hour: Long = 0
        var min: Long = 0
        var sec: Long = 0
        try {
            // The input is already a duration in milliseconds; the split follows the same scheme
            // as getTimeDifference without spaces, so 90061000 gives 1天1小时1分1秒.
            days = timestamp / msPerDay
            if (timeType == 1) {
                return (days * -1).toString()
            }
            if (timeType == 2) {
                return (timestamp / (60 * 60 * 1000)).toString()
            }
            hour = timestamp / (60 * 60 * 1000) - days * 24
            min = timestamp / (60 * 1000) - days * 24 * 60 - hour * 60
            sec = timestamp / 1000 - days * 24 * 60 * 60 - hour * 60 * 60 - min * 60
            diff = days.toString() + "天" + hour + "小时" + min + "分" + sec + "秒"

        } catch (e: ParseException) {
            return ""
        }

        return diff
    }

    /**
     * 获取指定日期的前一天
     *
     * @param specifiedDay
     * @return
     */
    fun getSpecifiedDayBefore(specifiedDay: String): String {
        val c: Calendar = Calendar.getInstance()
        var date: Date? = null
        try {
            // With "yy", a year that is not exactly two digits is read literally, so four-digit
            // input such as PATTERN_YMD text parses to its own year.
            date = SimpleDateFormat("yy-MM-dd").parse(specifiedDay)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        c.setTime(date)
        val day: Int = c.get(Calendar.DATE)
        // Relies on lenient rollover: day 1 minus one becomes the last day of the previous month.
        c.set(Calendar.DATE, day - 1)


        return SimpleDateFormat("yyyy-MM-dd").format(c.time)
    }

    /**
     * 获取指定日期的后一天
     *
     * @param specifiedDay
     * @return
     */
    fun getSpecifiedDayAfter(specifiedDay: String): String {
        val c: Calendar = Calendar.getInstance()
        var date: Date? = null
        try {
            date = SimpleDateFormat("yy-MM-dd").parse(specifiedDay)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        c.setTime(date)
        val day: Int = c.get(Calendar.DATE)
        // Past the month's last day rolls into the first day of the next month, and the result is
        // always rendered as yyyy-MM-dd.
        c.set(Calendar.DATE, day + 1)


        return SimpleDateFormat("yyyy-MM-dd").format(c.time)
    }

    /**
     * 获取指定日期加n天后的日期
     *
     * @param specifiedDay
     * @return
     */
    fun getSpecifiedDay(specifiedDay: String, n: Int): String {
        val c: Calendar = Calendar.getInstance()
        var date: Date? = null
        try {
            date = SimpleDateFormat("yy-MM-dd").parse(specifiedDay)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        c.setTime(date)
        val DAY: Int = c.get(Calendar.DATE)
        // n may be negative or exceed the month length; the lenient calendar spreads the result
        // across months and years.
        c.set(Calendar.DATE, DAY + n)


        return SimpleDateFormat("yyyy-MM-dd").format(c.time)
    }
    /**
     * 获取指定数月后月份
     *
     * @param specifiedDay
     * @return
     */
    fun getSpecifiedMonth(specifiedDay: String, n: Int): String {
        val c: Calendar = Calendar.getInstance()
        var date: Date? = null
        try {
            date = SimpleDateFormat("yy-MM-dd").parse(specifiedDay)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        c.setTime(date)
        val MOUTH: Int = c.get(Calendar.MONTH)
        // Setting MONTH keeps the day of month, so a day the target month lacks rolls forward into
        // the month after it.
        c.set(Calendar.MONTH, MOUTH + n)


        return SimpleDateFormat("yyyy-MM-dd").format(c.time)
    }

    fun getToday(pattern:String = PATTERN_YMD):String{
        val today = Date()
        // Locale.CHINA fixes the locale used for localized pattern letters, independent of the
        // device locale.
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        return format.format(today)
    }

    /**
     * 日期比较
     * nowDate 待查询时间
     * compareDate 比较时间
     * nowDate早于compareDate时返回true
     */
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        val sdf = SimpleDateFormat(PATTERN_YM)
        val time1 = sdf.parse(nowDate)
        val time2 = sdf.parse(compareDate)
        // Only year and month are compared, so two dates in the same month give false; unparsable
        // input throws ParseException to the caller.
        return time1.before(time2)
    }

    /**
     * 获得当前日期是星期几
     */

    fun StringData(): String {
        val c = Calendar.getInstance()
        // The weekday is taken in GMT+8 regardless of the device zone, so near midnight it can
        // differ from the local weekday.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which the mapping below follows.
        var mWay = c.get(Calendar.DAY_OF_WEEK).toString()
        when (mWay) {
            "1" -> mWay = "天"
            "2" -> mWay = "一"
            "3" -> mWay = "二"
            "4" -> mWay = "三"
            "5" -> mWay = "四"
            "6" -> mWay = "五"
            "7" -> mWay = "六"
        }
        return "星期$mWay"
    }

    /**
     * 秒数转换 8520 转 02:22:00
     */
    fun formatTimeS(seconds: Long): String {
        var buffer = StringBuffer()
        // Hours are printed from 3600 seconds on and may run past two digits. Below that the
        // result is mm:ss, so 125 gives "02:05".
        if (seconds >= 3600) {
            var hours = seconds / 3600
            if (hours < 10)
                buffer.append("0" + hours.toInt() + ":")
            else
                buffer.append("" + hours.toInt() + ":")

            // Minutes are the remainder inside the hour, so 8520 seconds gives 22 here.
            var minutes = (seconds % 3600 / 60).toInt()

            changeSeconds(seconds, minutes, buffer)
        } else {
            // Below an hour the modulo leaves the value unchanged, so this is plain seconds / 60.
            changeSeconds(seconds, (seconds % 3600 / 60).toInt(), buffer)
        }

        return buffer.toString()
    }

    /**
     * 追加两位的分和秒 mm:ss
     */
    fun changeSeconds(seconds: Long, minutes: Int, sb: StringBuffer) {
        if (minutes < 10)
            sb.append("0" + minutes + ":")
        else
            sb.append("" + minutes + ":")

        // Seconds come from the full count, so minutes must be the minute part of the same value.
        var secs = (seconds % 3600 % 60).toInt()

        if (secs < 10)
            sb.append("0" + secs)
        else
            sb.append("" + secs)
    }
    /**
     * 1---7 转 周日到周六
     */
    fun getWeek(week:Int):String{

        // Uses the Calendar.DAY_OF_WEEK numbering with 1 as Sunday; any value outside 1 to 7 gives
        // an empty string.
        return when(week){
            1 -> "周日"
            2 -> "周一"
            3 -> "周二"
            4 -> "周三"
            5 -> "周四"
            6 -> "周五"
            7 -> "周六"
            else ->{""}
        }
    }


}
