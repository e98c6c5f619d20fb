/*
 * Supplies Jackson serializers and deserializers that turn Joda LocalDate and LocalDateTime values
 * into plain JSON strings and back through two shared static formatters. Each pair uses the same
 * pattern in both directions, so text written by a serializer can be read back by the matching
 * deserializer. The no-arg constructors let Jackson create these classes reflectively, and they
 * pass null as the handled type.
 */
package com.selvator.period.ui.settings.backup.helpers;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.UnresolvedForwardReference;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.IOException;

public final class DateFormats {

    public static final DateFormats INSTANCE = new DateFormats();

    /**
     * Date-only pattern: a four-digit year, then a two-digit month and day, joined by hyphens,
     * with no time or zone part.
     */
    private static final DateTimeFormatter localDateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * The single H prints the 24-hour value without padding, so nine o'clock gives 9:05:00 rather
     * than 09:05:00. Parsing accepts one or two hour digits, and there is no field below whole
     * seconds.
     */
    private static final DateTimeFormatter localDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd H:mm:ss");

    private DateFormats() {}

    public static final class LocalDateTimeSerializer extends StdSerializer<LocalDateTime> {

        public LocalDateTimeSerializer(Class<LocalDateTime> t) {
            super(t);
        }

        public LocalDateTimeSerializer() {
            this(null);
        }

        @Override
        public void serialize(LocalDateTime dateTime, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            // The pattern has no fraction-of-second field, so any milliseconds in the value are
            // dropped on output and are zero after reading back.
            jgen.writeString(localDateTimeFormatter.print(dateTime));
        }
    }

    public static final class LocalDateTimeDeserializer extends StdDeserializer<LocalDateTime> {

        public LocalDateTimeDeserializer(Class<?> vc) {
            super(vc);
        }

        public LocalDateTimeDeserializer() {
            this(null);
        }

        @Override
        public LocalDateTime deserialize(JsonParser jp, DeserializationContext ctxt)
                throws UnresolvedForwardReference, IOException {
            // Reads the current value as a tree node and takes its text. Text that does not fit
            // the pattern makes Joda throw IllegalArgumentException, not IOException.
            return localDateTimeFormatter.parseLocalDateTime(jp.getCodec().<JsonNode>readTree(jp).asText());
        }
    }

    public static final class LocalDateSerializer extends StdSerializer<LocalDate> {

        public LocalDateSerializer(Class<LocalDate> t) {
            super(t);
        }

        public LocalDateSerializer() {
            this(null);
        }

        @Override
        public void serialize(LocalDate date, JsonGenerator jgen, SerializerProvider provider) throws IOException {
            jgen.writeString(localDateFormatter.print(date));
        }
    }

    public static final class LocalDateDeserializer extends StdDeserializer<LocalDate> {

        public LocalDateDeserializer(Class<?> vc) {
            super(vc);
        }

        public LocalDateDeserializer() {
            this(null);
        }

        @Override
        public LocalDate deserialize(JsonParser jp, DeserializationContext ctxt)
                throws UnresolvedForwardReference, IOException {
            // Uses the date-only pattern and the full text must match, so a value that also
            // carries a time part fails with IllegalArgumentException.
            return localDateFormatter.parseLocalDate(jp.getCodec().<JsonNode>readTree(jp).asText());
        }
    }
}
