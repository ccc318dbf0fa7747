package NordeLio;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * A local date and time (months 1-based) that the functions, formatters and the provider change in
 * place. Adding months keeps the day within the month: May 31 less one month is April 30.
 */
public class DateTimeValue implements Comparable<DateTimeValue> {
    /**
     * Tried in this order, after the ISO date and offset forms, and the first match wins. [.SSS]
     * makes the fraction optional.
     */
    private static final DateTimeFormatter[] PATTERNS = {
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss[.SSS]"),
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]"),
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"),
        DateTimeFormatter.ofPattern("M/d/yyyy H:mm[:ss]"),
    };

    private LocalDateTime value;

    /** Now. */
    public DateTimeValue() {
        this(LocalDateTime.now());
    }

    public DateTimeValue(int year, int month, int day) {
        this(LocalDateTime.of(year, month, day, 0, 0));
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
        this(LocalDateTime.of(year, month, day, hour, minute, second));
    }

    private DateTimeValue(LocalDateTime value) {
        this.value = value;
    }

    public static DateTimeValue now() {
        return new DateTimeValue();
    }

    /** A date, date and time, or ISO timestamp (an offset is turned into local time). */
    public static DateTimeValue parse(String text) throws ContextException {
        if (text != null) {
            String t = text.trim();
            // A plain ISO date gives midnight of that day.
            try {
                return new DateTimeValue(LocalDate.parse(t).atStartOfDay());
            } catch (DateTimeParseException e) {
                // try the forms with a time
            }
            try {
                // The offset is converted to the host's default zone, so the same text can give
                // different local times on different hosts.
                return new DateTimeValue(OffsetDateTime.parse(t).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime());
            } catch (DateTimeParseException e) {
                // try the local forms
            }
            for (DateTimeFormatter f : PATTERNS) {
                try {
                    return new DateTimeValue(LocalDateTime.parse(t, f));
                } catch (DateTimeParseException e) {
                    // next form
                }
            }
            try {
                // A date without a time in M/d/yyyy form is tried last, after the forms that carry
                // a time.
                return new DateTimeValue(LocalDate.parse(t, DateTimeFormatter.ofPattern("M/d/yyyy")).atStartOfDay());
            } catch (DateTimeParseException e) {
                // not a date
            }
        }
        // Null text also ends here, and the message then shows [null].
        throw new ContextException("DateTime", "[" + text + "] is not a valid date.");
    }

    /** Parses with a Java pattern; an empty pattern reads any form that parse(String) reads. */
    public static DateTimeValue parse(String text, String pattern) throws ContextException {
        if (Strings.isEmpty(pattern)) {
            return parse(text);
        }
        return parseExact(text, pattern);
    }

    public static DateTimeValue parseExact(String text, String pattern) throws ContextException {
        try {
            DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern);
            // parseBest tries a full date and time, then a date alone, then a time alone. Null
            // text is parsed as empty, so it fails with the format message.
            java.time.temporal.TemporalAccessor t = f.parseBest(text == null ? "" : text.trim(),
                LocalDateTime::from, LocalDate::from, java.time.LocalTime::from);
            if (t instanceof LocalDateTime) {
                return new DateTimeValue((LocalDateTime) t);
            }
            if (t instanceof LocalDate) {
                return new DateTimeValue(((LocalDate) t).atStartOfDay());
            }
            // A time without a date is placed on the fixed day given here.
            return new DateTimeValue(((java.time.LocalTime) t).atDate(LocalDate.of(1899, 12, 30)));
        } catch (RuntimeException e) {
            throw new ContextException("DateTime", "[" + text + "] does not match the format [" + pattern + "].");
        }
    }

    public void addYears(int n) {
        value = value.plusYears(n);
    }

    public void addMonths(int n) {
        value = value.plusMonths(n);
    }

    public void addDays(int n) {
        value = value.plusDays(n);
    }

    public void addHours(int n) {
        value = value.plusHours(n);
    }

    public void addMinutes(int n) {
        value = value.plusMinutes(n);
    }

    public void addSeconds(int n) {
        value = value.plusSeconds(n);
    }

    public void addMilliseconds(int n) {
        value = value.plus(n, ChronoUnit.MILLIS);
    }

    public int getYear() {
        return value.getYear();
    }

    public int getMonth() {
        return value.getMonthValue();
    }

    public int getDay() {
        return value.getDayOfMonth();
    }

    public int getSecond() {
        return value.getSecond();
    }

    public int getLastDayOfMonth() {
        return value.toLocalDate().lengthOfMonth();
    }

    /** Milliseconds since 1970-01-01 in local time. */
    public long getTime() {
        // Uses the host's default zone, so the result differs between hosts in different zones.
        return value.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public long toEpochSeconds() {
        return value.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** this less other in the unit: 0 days (calendar days), 1 hours, 2 minutes, 3 seconds. */
    public long difference(DateTimeValue other, int unit) {
        switch (unit) {
            // Compares dates only: 23:59 against 00:01 of the next day gives 1 day, while unit 1
            // gives 0 hours.
            case 0: return ChronoUnit.DAYS.between(other.value.toLocalDate(), value.toLocalDate());
            case 1: return ChronoUnit.HOURS.between(other.value, value);
            case 2: return ChronoUnit.MINUTES.between(other.value, value);
            // Any other unit, including a negative one, counts seconds.
            default: return ChronoUnit.SECONDS.between(other.value, value);
        }
    }

    /** Formats with a Java pattern. */
    public String format(String pattern) {
        // An invalid pattern throws an unchecked IllegalArgumentException.
        return value.format(DateTimeFormatter.ofPattern(pattern));
    }

    @Override
    public int compareTo(DateTimeValue other) {
        return value.compareTo(other.value);
    }

    /** yyyy-MM-dd for a date at midnight, else yyyy-MM-dd HH:mm:ss with milliseconds when set. */
    @Override
    public String toString() {
        if (value.toLocalTime().toNanoOfDay() == 0) {
            return value.toLocalDate().toString();
        }
        // A fraction below one millisecond still takes this branch and prints as .000.
        return format(value.getNano() == 0 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss.SSS");
    }

    /** A value of its own with the same date and time. */
    public DateTimeValue copy() {
        // The add methods replace value rather than change it, so the copy and the original move
        // independently.
        return new DateTimeValue(value);
    }

    /**
     * A copy moved by the time between now and reference, so that reference counts as now (the
     * reference now leaves the value as it is).
     */
    public DateTimeValue adjustTo(DateTimeValue reference) {
        // The shift is counted in whole seconds, so a fraction is dropped. A reference one hour
        // ahead of now adds 3600 seconds.
        return new DateTimeValue(value.plusSeconds(reference.difference(now(), 3)));
    }
}
