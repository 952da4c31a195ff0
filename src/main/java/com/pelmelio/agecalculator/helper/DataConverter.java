/*
 * Room type converters that store a Date as its epoch-millisecond Long and rebuild it, passing
 * null through unchanged in both directions.
 */
package com.pelmelio.agecalculator.helper;

import androidx.room.TypeConverter;

import java.util.Date;

public final class DataConverter {
    @TypeConverter
    public final Date fromTimestamp(Long timestamp) {
        return timestamp != null ? new Date(timestamp) : null;
    }

    @TypeConverter
    public final Long dateToTimestamp(Date date) {
        return date != null ? date.getTime() : null;
    }
}
