/*
 * Connects OkHttp's cookie handling with the Android WebView CookieManager, so cookies set on
 * either side reach the other. loadForRequest reads the CookieManager string for a request host,
 * splits it and sends each piece through parseCookies. parseCookies turns header-style text into
 * OkHttp Cookie objects scoped to that host, applying the path, domain, secure, max-age and
 * expires attributes. Expiry dates go through parseExpires and its parseDay, parseMonth, parseTime
 * and parseYear helpers. saveFromResponse writes response cookies back to CookieManager as strings
 * and moves one named cookie to a parent domain.
 */
package pelvarix

import android.text.format.Time
import android.webkit.CookieManager
import java.util.Locale
import java.util.regex.Pattern
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieStore : CookieJar {

    /**
     * Matches the day-month-year form, such as 01-Jan-1970 00:00:00, with dashes or spaces; the
     * groups are day, month name, year and time.
     */
    private val rfcDateRegex = "([0-9]{1,2})[- ]([A-Za-z]{3,9})[- ]([0-9]{2,4})[ ]([0-9]{1,2}:[0-9][0-9]:[0-9][0-9])"
    /**
     * Matches the month-day-time-year form with a leading space, such as ' Jan  1 00:00:00 1970';
     * the groups are month name, day, time and year.
     */
    private val ansicDateRegex = "[ ]([A-Za-z]{3,9})[ ]+([0-9]{1,2})[ ]([0-9]{1,2}:[0-9][0-9]:[0-9][0-9])[ ]([0-9]{2,4})"

    private val rfcDatePattern: Pattern = Pattern.compile(rfcDateRegex)
    private val ansicDatePattern: Pattern = Pattern.compile(ansicDateRegex)

    /**
     * Parses a string in which ';' separates a cookie from its attributes and ',' separates
     * cookies. Each cookie starts with the given host as its domain and the given path, and only
     * cookies whose domain is still non-empty at the end are returned. For example, 'a=1; path=/x;
     * secure' yields one cookie a=1 with path /x and the secure flag.
     */
    fun parseCookies(host: String, path: String, cookiesString: String): ArrayList<Cookie> {
        val cookies = arrayListOf<Cookie>()
        val cList = cookiesString
        val len = cList.length
        var pos = 0
        // Each pass of the outer loop handles one cookie and leaves pos just after the comma that
        // ended it, or at len.
        while (pos in 0 until len) {
            if (cList[pos] == ' ') {
                pos++
                continue
            }

            var endSemicolon = cList.indexOf(';', pos)
            val endEquals = cList.indexOf('=', pos)
            val builder = Cookie.Builder()

            builder.domain(host)
            builder.path(path)
            // Taken when a ';' comes before any '=', or when there is no '=' at all. The text up
            // to the ';' or the end becomes the name and the value is empty, so 'flag; path=/'
            // gives the name 'flag'.
            if ((endSemicolon != -1 && endSemicolon < endEquals) || endEquals == -1) { // cookie without '=' before ';'
                if (endSemicolon == -1)
                    endSemicolon = len
                builder.name(cList.substring(pos, endSemicolon))
                builder.value("")
            } else {
                builder.name(cList.substring(pos, endEquals))

                // For a quoted value, pos jumps to the closing quote so that a ';' inside the
                // quotes does not end the value; the quotes stay in the value.
                if (endEquals < len - 1 && cList[endEquals + 1] == '"') {
                    pos = cList.indexOf('"', endEquals + 2) // closing quote of the value
                    if (pos == -1) // unterminated quote
                        break
                }
                endSemicolon = cList.indexOf(';', pos)
                if (endSemicolon == -1)
                    endSemicolon = len
                // For example, a value running 5000 characters past '=' is cut to its first 4096
                // characters.
                if (endSemicolon - endEquals > 4096) { // truncate overlong value
                    builder.value(cList.substring(endEquals + 1, endEquals + 4097))
                } else {
                    if (endEquals + 1 == endSemicolon || endSemicolon < endEquals) { // empty or invalid value
                        builder.value("")
                    } else {
                        builder.value(cList.substring(endEquals + 1, endSemicolon))
                    }
                }
            }
            // pos now points past the ';' that ended the name and value; when no ';' was found it
            // points past len, which skips the attribute loop.
            pos = endSemicolon + 1

            // Reads attributes until a comma ends this cookie or the string runs out.
            while (pos in 0 until len) {

                when {
                    cList[pos] == ' ' || cList[pos] == ';' -> pos++ // blanks or semicolons without keywords
                    cList[pos] == ',' -> { // a comma ends this cookie
                        pos++
                        break
                    }
                    len - pos >= "secure".length && cList.substring(pos, pos + "secure".length).equals("secure", ignoreCase = true) -> { // secure flag
                        pos += "secure".length
                        if (pos == len) { // secure at end
                            builder.secure()
                        } else if (cList[pos] == '=') { // secure followed by '='
                            pos++
                            builder.secure()
                        } else {
                            builder.secure()
                        }
                    }

                    len - pos >= "httponly".length && cList.substring(pos, pos + "httponly".length).equals("httponly", ignoreCase = true) -> {
                        pos += "httponly".length
                        if (pos != len && cList[pos] == '=') { // httponly followed by '='
                            pos += 1
                        }
                    }
                    else -> {

                        // equals is searched from pos, so -1 means no '=' remains, and the rest of
                        // the string is then dropped.
                        val equals = cList.indexOf('=', pos)
                        if (equals <= 0) {// no or invalid keyword
                            pos = len
                            continue
                        }

                        val keyword = cList.substring(pos, equals).lowercase(Locale.getDefault())
                        if (keyword == "expires") {
                            // Only a comma within 10 characters of the '=' counts as the comma
                            // after the weekday; a later comma is left in place to end the cookie.
                            var earlyComma = cList.indexOf(',', equals)
                            if (earlyComma != -1 && earlyComma - equals <= 10) {
                                // skip the comma after the weekday, as in Thu, 01-Jan-1970
                                pos = earlyComma + 1
                            }
                        }
                        var nextSemicolon = cList.indexOf(';', pos)
                        var nextComma = cList.indexOf(',', pos)
                        // The attribute value ends at the nearer of the next ';' and ',', or at
                        // the end of the string. pos stays on that delimiter so the loop above can
                        // see a comma that ends the cookie.
                        pos = when {
                            nextSemicolon == -1 && nextComma == -1 -> len
                            nextSemicolon == -1 -> nextComma
                            nextComma == -1 -> nextSemicolon
                            else -> {
                                if (nextSemicolon < nextComma)
                                    nextSemicolon
                                else
                                    nextComma
                            }
                        }
                        val substring = cList.substring(equals + 1, pos)

                        var value = substring
                        // strip off double quotes only if both of them are presented
                        if (substring.length > 2 && substring[0] == '"') {
                            // find the next double quote (closing quote)
                            val closingQuotePosition = substring.indexOf('"', 1)
                            // When there is no closing quote, the value keeps its opening quote.
                            if (closingQuotePosition > 0) {
                                value = substring.substring(1, closingQuotePosition)
                            }
                        }

                        when (keyword) {
                            "path" -> if (value.isNotEmpty()){
                                builder.path(value)
                            }
                            "domain" -> {
                                // An empty domain set in this branch causes the cookie to be
                                // dropped by the check after the attribute loop.
                                val lastDot = value.lastIndexOf('.')
                                if (lastDot == 0) { // the only dot is the leading one
                                    builder.domain("")
                                    continue
                                }
                                val tMaybe = lastDot + 1
                                try {// a numeric last part means an IP address
                                    val s1 = value.substring(tMaybe)
                                    s1.toInt()
                                    if (value != host)
                                        builder.domain("")
                                    continue
                                }catch (e: NumberFormatException) {
                                    // the last part is not numeric
                                }
                                var vstring = value.lowercase(Locale.getDefault())
                                var t: Int
                                // t becomes the index of the last dot in vstring, shifted by one
                                // when a leading dot is added; 'example.com' becomes
                                // '.example.com' with t equal to 8.
                                t = if (vstring[0] != '.') {
                                    vstring = ".$vstring"
                                    tMaybe
                                } else
                                    lastDot
                                val d = vstring.substring(1)

                                // the cookie domain must be a suffix of the host
                                if (host.endsWith(d)) {
                                    val vlen = vstring.length
                                    // With host ab.example.com and domain .example.com (vlen 12),
                                    // the check reads host[2], which is a '.', so the domain
                                    // passes; host badexample.com gives 'd' there and is rejected.
                                    // A host equal to the domain without its dot skips this test.
                                    if (host.length > vlen - 1 && host[host.length - vlen] != '.') { // not on a label boundary of the host - rejected
                                        builder.domain("")
                                        continue
                                    }
                                    // vlen == t + 3 means the last label has two letters, and vlen
                                    // from 6 to 8 means the first label has 2 to 4 letters. For
                                    // .co.uk, t is 3 and s is 'co', which is found in
                                    // publicSuffixes, so the domain is rejected.
                                    if (vlen == t + 3 && vlen >= 6 && vlen <= 8) {// a generic second-level label under a two-letter top-level domain - rejected
                                        val s = vstring.substring(1, t)
                                        if (publicSuffixes.binarySearch(s) >= 0) {
                                            builder.domain("")
                                            continue
                                        }
                                    }
                                    builder.domain(vstring)
                                } else {
                                    builder.domain("")
                                }
                            }

                            "max-age" ->
                                try {
                                    // max-age counts seconds from now, so 3600 sets the expiry one
                                    // hour after the current time. A non-numeric value is only
                                    // logged and leaves the expiry unset.
                                    builder.expiresAt(System.currentTimeMillis() + 1000 * value.toLong())
                                } catch (e: NumberFormatException) {
                                    Logger.error("VponCookieJar", "illegal format for max-age: $value")
                                }

                            "expires" ->
                                try {
                                    // parseExpires throws IllegalArgumentException for a date that
                                    // matches neither pattern or for an unknown month name; the
                                    // error is logged and the expiry stays unset.
                                    builder.expiresAt(parseExpires(value))
                                } catch (e: IllegalArgumentException) {
                                    Logger.error("VponCookieJar", "illegal format for expires: $value")
                                }
                        }
                    }
                }
            }
            val cookie = builder.build()
            // Cookies whose domain was cleared while reading the domain attribute are discarded
            // here.
            if (cookie.domain().isNotEmpty()){
                cookies.add(cookie)
            }
        }

        return cookies
    }

    @Throws(IllegalArgumentException::class)
    fun parseExpires(datestring: String): Long {
        val hour: Int
        val minute: Int
        val second: Int
        val year: Int
        val monthIndex: Int
        val dayOfMonth: Int

        val rfcMatcher = rfcDatePattern.matcher(datestring)
        if (rfcMatcher.find()) {
            dayOfMonth = parseDay(rfcMatcher.group(1))
            monthIndex = parseMonth(rfcMatcher.group(2))
            year = parseYear(rfcMatcher.group(3))
            val hms = parseTime(rfcMatcher.group(4))
            hour = hms.hour
            minute = hms.minute
            second = hms.second
        } else {
            val ansicMatcher = ansicDatePattern.matcher(datestring)
            if (ansicMatcher.find()) {
                monthIndex = parseMonth(ansicMatcher.group(1))
                dayOfMonth = parseDay(ansicMatcher.group(2))
                val hms = parseTime(ansicMatcher.group(3))
                hour = hms.hour
                minute = hms.minute
                second = hms.second
                year = parseYear(ansicMatcher.group(4))
            } else {
                throw IllegalArgumentException() // no date pattern found
            }
        }

        var y2k = year
        var m = monthIndex
        var d = dayOfMonth

        if (year >= 2038) {
            y2k = 2038
            m = 0
            d = 1
        }
        // Time.set takes a zero-based month, which is the range parseMonth returns.
        val time = Time("UTC")
        time.set(second, minute, hour, d, m, y2k)

        return time.toMillis(false)
    }

    /**
     * Converts one or two ASCII digits without checking them, so '07' gives 7; the regex only lets
     * digits through.
     */
    fun parseDay(dateString: String): Int {
        return if (dateString.length == 2) { // two-digit day
            ((dateString[0].minus('0')) * 10) + (dateString[1].minus('0'))
        } else { // one-digit day
            dateString[0].minus('0')
        }
    }

    /**
     * Returns a zero-based month index built from the first three letters alone, so a full month
     * name and its three-letter form give the same result. Case is ignored, and a sum that matches
     * no branch throws IllegalArgumentException.
     */
    fun parseMonth(monthString: String): Int {
        // the sum of the three lowercase letters' offsets from 'a' identifies the month
        val monthChars = (Character.toLowerCase(monthString[0]).code +
                Character.toLowerCase(monthString[1]).code +
                Character.toLowerCase(monthString[2]).code -
                'a'.code * 3).toChar()

        return when (monthChars) {
            36.toChar() -> 4
            22.toChar() -> 0
            29.toChar() -> 2
            32.toChar() -> 3
            37.toChar() -> 8
            40.toChar() -> 6
            42.toChar() -> 5
            10.toChar() -> 1
            26.toChar() -> 7
            35.toChar() -> 9
            9.toChar() -> 11
            48.toChar() -> 10
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Reads H:MM:SS or HH:MM:SS by position. '9:05:07' gives 9, 5 and 7 with the minutes at index
     * 2, while '12:30:45' moves colon to 3, so the minutes start there and the seconds at 6.
     */
    fun parseTime(timeString: String): HourMinuteSecond {
        var hour: Int
        var colon = 1
        var minute: Int
        var second: Int
        if (timeString[1] == ':') { // single digit time
            hour = timeString[0].minus('0')
        } else { // double digit
            hour = (timeString[0].minus('0') * 10) + (timeString[1].minus('0'))
            colon++
        }
        colon++
        minute = (timeString[colon].minus('0') * 10) + (timeString[colon + 1].minus('0'))
        colon += 3
        second = (timeString[colon].minus('0') * 10) + (timeString[colon + 1].minus('0'))
        return HourMinuteSecond(hour, minute, second)
    }

    /**
     * With two digits, values below 70 map to 20xx and the rest to 19xx, so '69' gives 2069 and
     * '70' gives 1970. Three digits count from 1900, so '105' gives 2005, and any length other
     * than 2 to 4 gives 1970.
     */
    fun parseYear(yearString: String): Int {
        val year: Int
        if (yearString.length == 2) { // two-digit year
            year = ((yearString[0].minus('0')) * 10) + (yearString[1].minus('0'))
            return if (year < 70) year + 2000 else year + 1900
        } else if (yearString.length == 3) { // three-digit year counted from 1900
            year =
                1900 + ((yearString[0].minus('0')) * 100) + ((yearString[1].minus('0')) * 10) +
                        (yearString[2].minus('0'))
        } else if (yearString.length == 4) { // 4 digit year
            year =
                ((yearString[0].minus('0')) * 1000) + ((yearString[1].minus('0')) * 100) +
                        ((yearString[2].minus('0')) * 10) + (yearString[3].minus('0'))
        } else
            year = 1970

        return year
    }

    /**
     * Builds the cookies to send for url from whatever CookieManager holds for its host, and
     * returns an empty list when the manager or its cookie string is null or empty. Every parsed
     * cookie gets the host as its domain and '/' as its path.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        Logger.debug("VponCookieJar", " ------->>CookieManager -> Cookie Store URL:$url")
        var cookies = arrayListOf<Cookie>()

        CookieManager.getInstance()?.getCookie(url.host())?.let {
            // CookieManager joins the cookies with ';', which parseCookies reads as attributes
            if (it.isNotEmpty())
                // Each piece keeps the space that follows a ';', and parseCookies skips that
                // space.
                cookies = it.split(';').flatMapTo(arrayListOf()) { cookie -> parseCookies(url.host(), "/", cookie) }
        }

        return cookies

    }

    /**
     * Writes each cookie to CookieManager in its toString form under the request host. The cookie
     * with the name checked below is rebuilt with path '/' and a bare parent domain when its
     * domain contains one of the two listed suffixes, and is then stored under that suffix with a
     * leading dot; otherwise it is stored unchanged.
     */
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        Logger.debug("VponCookieJar", " ------->>Cookie Store -> CookieManager  URL:$url")

        cookies.forEach { cookie->
            var link = url.host()
            var storedCookie = cookie
            if (cookie.name() == "Pelvarix-Guid"){
                val newCookie = Cookie.Builder()
                newCookie.name("Pelvarix-Guid")
                    .value(cookie.value())
                    .path("/")
                if (cookie.domain().contains(".adplatform.example")){
                    newCookie.domain("adplatform.example")
                    link = ".adplatform.example"
                    storedCookie = newCookie.build()
                }else if (cookie.domain().contains(".adnetwork.example")){
                    newCookie.domain("adnetwork.example")
                    link = ".adnetwork.example"
                    storedCookie = newCookie.build()
                }
            }
            if (link.isNotEmpty()){
                CookieManager.getInstance().setCookie(link,storedCookie.toString())
            }
        }
    }

    /**
     * Plain holder for the three time fields returned by parseTime.
     */
    class HourMinuteSecond(var hour: Int, var minute: Int, var second: Int)

    companion object {
        @JvmField
        val publicSuffixes = arrayOf(
            "ac", "co", "com", "ed", "edu", "go", "gouv", "gov", "info", "lg",
            "ne", "net", "or", "org"
        ).also { it.sort() }
    }
}
