/*
 * Builds the proto3 descriptor for TypedFlagsMessage when the class loads, together with the
 * reflection accessor table that pairs each field with a camel-case accessor name. The static
 * block first assembles the message, then wraps it in a file descriptor with no dependencies. It
 * validates that through FileDescriptor.buildFrom and only then builds the accessor table from the
 * validated descriptor.
 */
package com.appodeal.ads.api;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldOptions;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessageV3;

/**
 * Descriptor of float_and_strings.proto (proto3), built in code: TypedFlagsMessage with the fields
 * that TypedFlagsMessage reads and writes, and its reflection accessor table.
 */
public final class FloatAndStringsOuterClass {
  public static final Descriptors.Descriptor typedFlagsMessageDescriptor;
  public static final GeneratedMessageV3.FieldAccessorTable typedFlagsMessageFieldAccessorTable;

  static {
    // The fields are numbered 1 to 6: a type string, three flags, repeated labels, and a flag
    // whose options mark it deprecated. Field numbers identify fields on the wire, so they must
    // not be reused or changed.
    DescriptorProto message = DescriptorProto.newBuilder()
        .setName("TypedFlagsMessage")
        .addField(field("type", 1, FieldDescriptorProto.Type.TYPE_STRING, false))
        .addField(field("flag_two", 2, FieldDescriptorProto.Type.TYPE_BOOL, false))
        .addField(field("flag_three", 3, FieldDescriptorProto.Type.TYPE_BOOL, false))
        .addField(field("flag_four", 4, FieldDescriptorProto.Type.TYPE_BOOL, false))
        .addField(field("labels", 5, FieldDescriptorProto.Type.TYPE_STRING, true))
        .addField(field("deprecated_flag", 6, FieldDescriptorProto.Type.TYPE_BOOL, false)
            .setOptions(FieldOptions.newBuilder().setDeprecated(true)))
        .build();
    FileDescriptorProto file = FileDescriptorProto.newBuilder()
        .setName("float_and_strings.proto")
        .setPackage("com.appodeal.ads.api")
        .setSyntax("proto3")
        .addMessageType(message)
        .build();
    try {
      // The file holds only this one message, so index 0 is TypedFlagsMessage.
      typedFlagsMessageDescriptor = Descriptors.FileDescriptor
          .buildFrom(file, new Descriptors.FileDescriptor[0]).getMessageTypes().get(0);
    } catch (Descriptors.DescriptorValidationException e) {
      // A validation failure leaves the class unusable; any later use of it throws
      // NoClassDefFoundError.
      throw new ExceptionInInitializerError(e);
    }
    // The accessor names pair with the fields by position, so their order must match the order in
    // which the fields were added above.
    typedFlagsMessageFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
        typedFlagsMessageDescriptor,
        new String[] {"Type", "FlagTwo", "FlagThree", "FlagFour", "Labels", "DeprecatedFlag"});
  }

  private static FieldDescriptorProto.Builder field(
      String name, int number, FieldDescriptorProto.Type type, boolean repeated) {
    // Every non-repeated field gets LABEL_OPTIONAL, the label that singular proto3 fields carry.
    return FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(type)
        .setLabel(repeated ? FieldDescriptorProto.Label.LABEL_REPEATED
            : FieldDescriptorProto.Label.LABEL_OPTIONAL);
  }

  private FloatAndStringsOuterClass() {
  }
}
