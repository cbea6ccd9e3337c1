/*
 * Checks the generated message class for its wire, text and reflection behaviour: parsing after
 * serializing, keeping unknown fields, merge rules, partial parses and size accounting. Most tests
 * write the builder's package-visible type_ and labels_ fields directly. Each label edit is
 * therefore preceded by ensureLabelsIsMutable, which makes the builder's list writable before
 * anything is added.
 */
package com.appodeal.ads.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;

import java.util.Arrays;

import org.junit.Test;

public class TypedFlagsMessageTest {

    /**
     * Builds a fixture from a type and any number of labels with flags two, four and the
     * deprecated one set; flag three is never set, so tests can tell a default false from a set
     * true.
     */
    private static TypedFlagsMessage message(String type, String... labels) {
        TypedFlagsMessage.TypedFlagsMessageBuilder b = TypedFlagsMessage.newBuilder();
        b.type_ = type;
        // The builder's list may still be shared after newBuilder, so it is made mutable before
        // addAll writes into it.
        b.ensureLabelsIsMutable();
        b.labels_.addAll(Arrays.asList(labels));
        return b.setFlagTwo(true).setFlagFour(true).setDeprecatedFlag(true).build();
    }

    @Test
    public void roundTripGivesAnEqualMessage() throws Exception {
        TypedFlagsMessage sent = message("banner", "video", "native");
        // Serializing and reparsing must give a message that is equal and also has an equal hash
        // code.
        TypedFlagsMessage got = TypedFlagsMessage.parser().parseFrom(sent.toByteArray());
        assertEquals(sent, got);
        assertEquals(sent.hashCode(), got.hashCode());
        assertEquals("banner", got.getType());
        assertEquals(Arrays.asList("video", "native"), got.getLabelsList());
        assertTrue(got.getFlagTwo() && !got.getFlagThree() && got.getFlagFour() && got.getDeprecatedFlag());
    }

    @Test
    public void printsAsTextFormatAndTakesFieldsByReflection() {
        TypedFlagsMessage.TypedFlagsMessageBuilder b = TypedFlagsMessage.newBuilder().setFlagTwo(true);
        b.type_ = "banner";
        b.ensureLabelsIsMutable();
        b.labels_.add("video");
        // Text format prints only fields that differ from their defaults, so the unset flags are
        // absent; the expected order is type, flag_two, labels.
        assertEquals("type: \"banner\"\nflag_two: true\nlabels: \"video\"\n", b.build().toString());
        // setField through the descriptor replaces the value written straight into type_, so a
        // freshly built copy reports the new type.
        b.setField(TypedFlagsMessage.getDescriptor().findFieldByName("type"), "native");
        assertEquals("native", b.build().getType());
    }

    @Test
    public void unknownFieldsSurviveARoundTrip() throws Exception {
        // Field number 9 is not one the message reads, so the parser must keep it aside in the
        // unknown set with its varint 77.
        UnknownFieldSet extra = UnknownFieldSet.newBuilder()
                .addField(9, UnknownFieldSet.Field.newBuilder().addVarint(77).build()).build();
        TypedFlagsMessage.TypedFlagsMessageBuilder b = TypedFlagsMessage.newBuilder().setFlagThree(true);
        byte[] bytes = b.setUnknownFields(extra).build().toByteArray();

        TypedFlagsMessage got = TypedFlagsMessage.parser().parseFrom(bytes);
        assertEquals(Arrays.asList(77L), got.getUnknownFields().getField(9).getVarintList());
        // Equal bytes show the unknown field is written back out unchanged, not only kept
        // readable.
        assertArrayEquals(bytes, got.toByteArray());
    }

    @Test
    public void mergeKeepsSetScalarsAndAppendsLabels() throws Exception {
        TypedFlagsMessage.TypedFlagsMessageBuilder b = TypedFlagsMessage.newBuilder(message("a", "x"));
        TypedFlagsMessage.TypedFlagsMessageBuilder other = TypedFlagsMessage.newBuilder().setFlagThree(true);
        other.ensureLabelsIsMutable();
        other.labels_.add("y");
        // Merging from bytes only sees what the other message put on the wire; its empty type and
        // false flag two are defaults and are not written, so b keeps "a" and true, while the
        // repeated labels are appended after x.
        b.mergeFrom(other.build().toByteArray());
        TypedFlagsMessage merged = b.build();
        assertEquals("a", merged.getType());
        assertTrue(merged.getFlagTwo() && merged.getFlagThree() && merged.getDeprecatedFlag());
        assertEquals(Arrays.asList("x", "y"), merged.getLabelsList());

        // An empty builder shares the other's labels; a later edit copies them first.
        TypedFlagsMessage.TypedFlagsMessageBuilder empty = TypedFlagsMessage.newBuilder().mergeFromTyped(merged);
        empty.ensureLabelsIsMutable();
        empty.labels_.add("z");
        // The copy gains z while merged still reads x, y, so the shared list was copied rather
        // than changed in place.
        assertEquals(Arrays.asList("x", "y", "z"), empty.build().getLabelsList());
        assertEquals(Arrays.asList("x", "y"), merged.getLabelsList());
    }

    @Test
    public void failedParseLeavesWhatWasReadInTheBuilder() {
        byte[] whole = message("banner", "video").toByteArray();
        TypedFlagsMessage.TypedFlagsMessageBuilder b = TypedFlagsMessage.newBuilder();
        try {
            // Dropping the last three bytes cuts a later field short, so parsing throws
            // InvalidProtocolBufferException, yet the type read before the break stays merged in
            // b.
            b.mergeFrom(Arrays.copyOf(whole, whole.length - 3));
            fail();
        } catch (InvalidProtocolBufferException expected) {
            assertEquals("banner", b.build().getType());
        }
    }

    @Test
    public void serializedSizeMatchesTheBytes() {
        // A default instance sets no field, so nothing is written and the size is 0.
        assertEquals(0, TypedFlagsMessage.getDefaultInstance().getSerializedSize());
        TypedFlagsMessage.TypedFlagsMessageBuilder b = TypedFlagsMessage.newBuilder();
        b.ensureLabelsIsMutable();
        b.labels_.addAll(Arrays.asList("ab", "c"));
        // Each label costs one tag byte, one length byte and its characters: (1+1+2) for "ab" plus
        // (1+1+1) for "c" gives 7.
        assertEquals(7, b.build().getSerializedSize());
        TypedFlagsMessage full = message("banner", "ab", "c");
        // With scalars and labels set, the computed size must equal the length of the actual
        // encoding.
        assertEquals(full.toByteArray().length, full.getSerializedSize());
    }
}
