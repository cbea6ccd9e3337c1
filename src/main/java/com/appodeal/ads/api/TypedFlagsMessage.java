/*
 * Defines an immutable protocol buffer message with one string field (type), three booleans, a
 * repeated string list (labels) and a deprecated boolean, together with its mutable builder and
 * parser. Bytes are decoded by the streaming constructor, which PARSER calls, and written back by
 * writeTo and getSerializedSize, which skip fields at their default value. The builder holds its
 * own copy of every field, buildPartial copies those into a new message, and mergeFromTyped copies
 * non-default fields back in. The labels list is shared between builder and message until the
 * builder changes it, and bit 1 of bitField0 records whether the builder owns a private copy.
 */
package com.appodeal.ads.api;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.LazyStringArrayList;
import com.google.protobuf.LazyStringList;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolStringList;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

/**
 * Instances are not changed after construction, apart from the lazy String/ByteString caching of
 * type_ and the memoized size, hash and initialization results.
 */
public final  class TypedFlagsMessage extends
    GeneratedMessageV3 implements
    MessageOrBuilder {
  // Use TypedFlagsMessage.newBuilder() to construct.
  public TypedFlagsMessage(Builder<?> builder) {
    // Only the unknown fields come from the builder here; buildPartial assigns every declared
    // field right after this constructor returns.
    super(builder);
  }
  /**
   * Sets the proto3 defaults of empty string and empty shared list; booleans start false.
   * DEFAULT_INSTANCE and the parsing constructor both start from this state.
   */
  public TypedFlagsMessage() {
    type_ = "";
    labels_ = LazyStringArrayList.EMPTY;
  }

  @Override
  @SuppressWarnings({"unused"})
  public Object newInstance(
      UnusedPrivateParameter unused) {
    // Called through the base class when it needs a blank instance; the parameter only marks the
    // call as internal.
    return new TypedFlagsMessage();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  public TypedFlagsMessage(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Starts from the defaults so that any field missing from the input keeps its empty or false
    // value.
    this();
    // A null registry is rejected before any bytes are read, even when the input holds no unknown
    // fields.
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 1 is set once a fresh labels list has been allocated for this message, so the shared
    // empty list is never appended to.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        int tag = input.readTag();
        // Each tag is the field number shifted left by 3, OR'd with the wire type. For example, 10
        // is field 1 length-delimited, 16 is field 2 varint and 42 is field 5 length-delimited.
        // Tag 0 means the input has ended.
        switch (tag) {
          case 0:
            done = true;
            break;
          case 10: {
            // Strings that are not valid UTF-8 cause InvalidProtocolBufferException rather than
            // being stored.
            type_ = input.readStringRequireUtf8();
            break;
          }
          case 16: {
            // If a field appears more than once, the last value read wins.
            flagTwo_ = input.readBool();
            break;
          }
          case 24: {
            flagThree_ = input.readBool();
            break;
          }
          case 32: {
            flagFour_ = input.readBool();
            break;
          }
          case 42: {
            String s = input.readStringRequireUtf8();
            // The first label allocates a new list. Every later label is appended, so the order on
            // the wire is kept.
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              labels_ = new LazyStringArrayList();
              mutable_bitField0_ |= 0x00000001;
            }
            labels_.add(s);
            break;
          }
          case 48: {

            deprecatedFlag_ = input.readBool();
            break;
          }
          default: {
            // Unrecognised tags are kept in unknownFields so that writeTo can emit them again. A
            // false result, such as an end-group tag, stops the loop.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // The partly filled message is attached so that callers such as the builder's mergeFrom can
      // still use what was read before the error.
      throw e.setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(e)
          .setUnfinishedMessage(this);
    } finally {
      // Runs even on failure, so the unfinished message never exposes a list that can still be
      // changed.
      if (((mutable_bitField0_ & 0x00000001) != 0)) {
        labels_ = labels_.getUnmodifiableView();
      }
      // Unknown fields are frozen here too, on both the success and the error path.
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  public static final Descriptors.Descriptor
      getDescriptor() {
    // Descriptor for reflection, held by the outer class.
    return FloatAndStringsOuterClass.typedFlagsMessageDescriptor;
  }

  @Override
  public FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds reflective field access to this class and its builder; the table is initialized on
    // first use.
    return FloatAndStringsOuterClass.typedFlagsMessageFieldAccessorTable
        .ensureFieldAccessorsInitialized(
            TypedFlagsMessage.class, TypedFlagsMessageBuilder.class);
  }

  public static final int TYPE_FIELD_NUMBER = 1;
  /**
   * Holds either a String or a ByteString. Each getter converts to the form it returns and stores
   * that form back, so repeated calls of the same getter do not convert again.
   */
  public volatile Object type_;
  /**
   * <pre>
   * String field
   * </pre>
   *
   * @return The type.
   */
  public String getType() {
    Object ref = type_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      // This branch holds only bytes that came from the parser, which have already been checked as
      // UTF-8.
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      // Caches the decoded String in place of the bytes, for example after parsing, so the next
      // getType call returns it directly.
      type_ = s;
      return s;
    }
  }
  /**
   * <pre>
   * String field
   * </pre>
   *
   * @return The bytes for type.
   */
  public ByteString
      getTypeBytes() {
    Object ref = type_;
    if (ref instanceof String) {
      ByteString b =
          ByteString.copyFromUtf8(
              (String) ref);
      // Caches the encoded bytes, which writeTo and getSerializedSize use through their isEmpty
      // checks.
      type_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int FLAG_TWO_FIELD_NUMBER = 2;
  public boolean flagTwo_;
  /**
   * <pre>
   * Boolean field
   * </pre>
   *
   * @return The flagTwo.
   */
  public boolean getFlagTwo() {
    return flagTwo_;
  }

  public static final int FLAG_THREE_FIELD_NUMBER = 3;
  public boolean flagThree_;
  /**
   * <pre>
   * Boolean field
   * </pre>
   *
   * @return The flagThree.
   */
  public boolean getFlagThree() {
    return flagThree_;
  }

  public static final int FLAG_FOUR_FIELD_NUMBER = 4;
  public boolean flagFour_;
  /**
   * <pre>
   * Boolean field
   * </pre>
   *
   * @return The flagFour.
   */
  public boolean getFlagFour() {
    return flagFour_;
  }

  public static final int LABELS_FIELD_NUMBER = 5;
  /**
   * Immutable after construction: either the shared empty list or an unmodifiable view.
   */
  public LazyStringList labels_;
  /**
   * <pre>
   * Repeated String field
   * </pre>
   *
   * @return A list containing the labels.
   */
  public ProtocolStringList
      getLabelsList() {
    // Returns the stored list itself, which cannot be modified through this message.
    return labels_;
  }
  /**
   * <pre>
   * Repeated String field
   * </pre>
   *
   * @return The count of labels.
   */
  public int getLabelCount() {
    // Same value as getLabelsCount; hashCode relies on this one.
    return labels_.size();
  }
  /**
   * @return The count of labels.
   */
  public int getLabelsCount() {
    return labels_.size();
  }
  /**
   * @param index The index of the element to return.
   * @return The labels at the given index.
   */
  public String getLabels(int index) {
    return labels_.get(index);
  }

  public static final int DEPRECATED_FLAG_FIELD_NUMBER = 6;
  public boolean deprecatedFlag_;
  /**
   * <pre>
   * Deprecated flag marked as deprecated
   * </pre>
   *
   * @return The deprecatedFlag.
   */
  @Deprecated public boolean getDeprecatedFlag() {
    // Still parsed, compared, hashed and serialized like the other booleans.
    return deprecatedFlag_;
  }

  /**
   * -1 means not computed yet, and 1 means initialized. No shown code stores 0.
   */
  public byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // The message has no required fields, so the check always succeeds once it runs.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Empty strings and false booleans are not written, so a message with all fields at their
    // defaults serializes to zero bytes plus any unknown fields.
    if (!getTypeBytes().isEmpty()) {
      // type_ is passed in whatever form it holds; the helper accepts either a String or a
      // ByteString.
      GeneratedMessageV3.writeString(output, 1, type_);
    }
    if (flagTwo_ != false) {
      output.writeBool(2, flagTwo_);
    }
    if (flagThree_ != false) {
      output.writeBool(3, flagThree_);
    }
    if (flagFour_ != false) {
      output.writeBool(4, flagFour_);
    }
    // Each label is written as its own field 5 entry. getRaw avoids forcing a conversion to
    // String.
    for (int i = 0; i < labels_.size(); i++) {
      GeneratedMessageV3.writeString(output, 5, labels_.getRaw(i));
    }
    if (deprecatedFlag_ != false) {
      output.writeBool(6, deprecatedFlag_);
    }
    // Unknown fields are written last, after all declared fields in field-number order.
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1, so the sum is computed once and then reused, which is valid
    // because the message does not change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (!getTypeBytes().isEmpty()) {
      // For example, type "ab" costs 1 tag byte, 1 length byte and 2 data bytes, 4 bytes in all,
      // and a true flag costs 2 bytes.
      size += GeneratedMessageV3.computeStringSize(1, type_);
    }
    if (flagTwo_ != false) {
      size += CodedOutputStream
        .computeBoolSize(2, flagTwo_);
    }
    if (flagThree_ != false) {
      size += CodedOutputStream
        .computeBoolSize(3, flagThree_);
    }
    if (flagFour_ != false) {
      size += CodedOutputStream
        .computeBoolSize(4, flagFour_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < labels_.size(); i++) {
        dataSize += computeStringSizeNoTag(labels_.getRaw(i));
      }
      size += dataSize;
      // Field 5 fits in a one-byte tag, so each label adds exactly 1 byte besides its length
      // prefix and data. Labels "x" and "yz" give 2 + 3 + 2 = 7 bytes.
      size += 1 * getLabelsList().size();
    }
    if (deprecatedFlag_ != false) {
      size += CodedOutputStream
        .computeBoolSize(6, deprecatedFlag_);
    }
    size += unknownFields.getSerializedSize();
    // Must match exactly what writeTo emits, since callers size buffers from this value.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Objects of other types are handed to the base class comparison rather than rejected here.
    if (!(obj instanceof TypedFlagsMessage)) {
      return super.equals(obj);
    }
    TypedFlagsMessage other = (TypedFlagsMessage) obj;

    // Comparing the String forms means a message holding bytes and one holding the same text
    // compare equal.
    if (!getType()
        .equals(other.getType())) return false;
    if (getFlagTwo()
        != other.getFlagTwo()) return false;
    if (getFlagThree()
        != other.getFlagThree()) return false;
    if (getFlagFour()
        != other.getFlagFour()) return false;
    if (!getLabelsList()
        .equals(other.getLabelsList())) return false;
    if (getDeprecatedFlag()
        != other.getDeprecatedFlag()) return false;
    // Two messages with the same declared fields but different unknown fields are not equal.
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A result of 0 is treated as not yet computed, so a hash that happens to equal 0 is
    // recomputed on each call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // The field number is mixed in before each value. The descriptor hash ties the result to this
    // message type.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + TYPE_FIELD_NUMBER;
    hash = (53 * hash) + getType().hashCode();
    hash = (37 * hash) + FLAG_TWO_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getFlagTwo());
    hash = (37 * hash) + FLAG_THREE_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getFlagThree());
    hash = (37 * hash) + FLAG_FOUR_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getFlagFour());
    // Labels contribute to the hash only when the list is non-empty.
    if (getLabelCount() > 0) {
      hash = (37 * hash) + LABELS_FIELD_NUMBER;
      hash = (53 * hash) + getLabelsList().hashCode();
    }
    hash = (37 * hash) + DEPRECATED_FLAG_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashBoolean(
        getDeprecatedFlag());
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  @Override
  public TypedFlagsMessageBuilder newBuilderForType() { return newBuilder(); }
  public static TypedFlagsMessageBuilder newBuilder() {
    // Every builder starts out empty, because the default instance maps to a new, empty builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static TypedFlagsMessageBuilder newBuilder(TypedFlagsMessage prototype) {
    // Non-default fields of the prototype are copied onto an empty builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFromTyped(prototype);
  }
  @Override
  public TypedFlagsMessageBuilder toBuilder() {
    // The default instance has nothing to copy, so a bare builder is returned.
    return this == DEFAULT_INSTANCE
        ? new TypedFlagsMessageBuilder() : new TypedFlagsMessageBuilder().mergeFromTyped(this);
  }

  @Override
  public TypedFlagsMessageBuilder newBuilderForType(
      BuilderParent parent) {
    // The parent receives change notifications when this builder is nested inside another builder.
    TypedFlagsMessageBuilder builder = new TypedFlagsMessageBuilder(parent);
    return builder;
  }
  /**
   * A mutable counterpart to the message that keeps its own copies of all six fields. build and
   * buildPartial produce a message from it, and the builder can go on being used afterwards.
   */
  public static final class TypedFlagsMessageBuilder extends
      Builder<TypedFlagsMessageBuilder> implements
      MessageOrBuilder {

    @Override
    public FieldAccessorTable
        internalGetFieldAccessorTable() {
      return FloatAndStringsOuterClass.typedFlagsMessageFieldAccessorTable
          .ensureFieldAccessorsInitialized(
              TypedFlagsMessage.class, TypedFlagsMessageBuilder.class);
    }

    // Construct using TypedFlagsMessage.newBuilder()
    public TypedFlagsMessageBuilder() {
      // No field needs a nested builder, so this initialization does nothing.
      maybeForceBuilderInitialization();
    }

    public TypedFlagsMessageBuilder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    public final void maybeForceBuilderInitialization() {
      if (GeneratedMessageV3
              .alwaysUseFieldBuilders) {
      }
    }
    @Override
    public TypedFlagsMessageBuilder clear() {
      // Resets the base state, including unknown fields, then each field to its default.
      super.clear();
      type_ = "";

      flagTwo_ = false;

      flagThree_ = false;

      flagFour_ = false;

      // Drops any private list and clears bit 1, so the next label edit copies the shared empty
      // list instead of changing it.
      labels_ = LazyStringArrayList.EMPTY;
      bitField0 = (bitField0 & ~0x00000001);
      deprecatedFlag_ = false;

      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return FloatAndStringsOuterClass.typedFlagsMessageDescriptor;
    }

    @Override
    public TypedFlagsMessage getDefaultInstanceForType() {
      return TypedFlagsMessage.getDefaultInstance();
    }

    @Override
    public TypedFlagsMessage build() {
      // build only differs from buildPartial when the result is not initialized, and with no
      // required fields that does not occur.
      TypedFlagsMessage result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public TypedFlagsMessage buildPartial() {
      // The message constructor takes the unknown fields from this builder; the declared fields
      // are copied below.
      TypedFlagsMessage result = new TypedFlagsMessage(this);
      result.type_ = type_;
      result.flagTwo_ = flagTwo_;
      result.flagThree_ = flagThree_;
      result.flagFour_ = flagFour_;
      // The builder's list is frozen and shared with the result. Clearing bit 1 makes any later
      // edit copy it first, so the built message never sees those changes.
      if (((bitField0 & 0x00000001) != 0)) {
        labels_ = labels_.getUnmodifiableView();
        bitField0 = (bitField0 & ~0x00000001);
      }
      result.labels_ = labels_;
      result.deprecatedFlag_ = deprecatedFlag_;
      onBuilt();
      return result;
    }

    @Override
    public TypedFlagsMessageBuilder clone() {
      return super.clone();
    }
    @Override
    public TypedFlagsMessageBuilder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public TypedFlagsMessageBuilder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public TypedFlagsMessageBuilder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public TypedFlagsMessageBuilder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public TypedFlagsMessageBuilder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public TypedFlagsMessageBuilder mergeFrom(Message other) {
      // Messages of this exact type take the typed path. Any other message goes through reflective
      // field merging in the base class.
      if (other instanceof TypedFlagsMessage) {
        return mergeFromTyped((TypedFlagsMessage)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public TypedFlagsMessageBuilder mergeFromTyped(TypedFlagsMessage other) {
      // Merging the default instance changes nothing, so the builder is returned untouched.
      if (other == TypedFlagsMessage.getDefaultInstance()) return this;
      // Proto3 merge rules: only non-default values override, so an empty type or a false flag in
      // other never clears a value set here.
      if (!other.getType().isEmpty()) {
        type_ = other.type_;
        onChanged();
      }
      if (other.getFlagTwo() != false) {
        setFlagTwo(other.getFlagTwo());
      }
      if (other.getFlagThree() != false) {
        setFlagThree(other.getFlagThree());
      }
      if (other.getFlagFour() != false) {
        setFlagFour(other.getFlagFour());
      }
      // Labels are appended, not replaced. Merging ["a"] into ["b"] gives ["b","a"].
      if (!other.labels_.isEmpty()) {
        if (labels_.isEmpty()) {
          // An empty builder borrows the other message's immutable list rather than copying it;
          // bit 1 stays clear so that a later edit copies it.
          labels_ = other.labels_;
          bitField0 = (bitField0 & ~0x00000001);
        } else {
          ensureLabelsIsMutable();
          labels_.addAll(other.labels_);
        }
        onChanged();
      }
      if (other.getDeprecatedFlag() != false) {
        setDeprecatedFlag(other.getDeprecatedFlag());
      }
      // Unknown fields of other are combined with this builder's own.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public TypedFlagsMessageBuilder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      TypedFlagsMessage parsedMessage = null;
      try {
        // Parsing goes through the message constructor, and the result is then merged into this
        // builder.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error, the fields read so far are taken from the exception. The finally block
        // merges them before the error reaches the caller.
        parsedMessage = (TypedFlagsMessage) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        // parsedMessage stays null only if no message object was produced at all, and then nothing
        // is merged.
        if (parsedMessage != null) {
          mergeFromTyped(parsedMessage);
        }
      }
      return this;
    }
    /**
     * Bit 1 (0x1) set means labels_ is a private mutable list owned by this builder; clear means
     * it may be shared and must be copied before any change.
     */
    public int bitField0;

    /**
     * Same String/ByteString caching as the message field, but here the setters can also replace
     * the value.
     */
    public Object type_ = "";
    /**
     * @return The type.
     */
    public String getType() {
      Object ref = type_;
      if (ref instanceof String) {
        return (String) ref;
      }
      String s = ((ByteString) ref).toStringUtf8();
      type_ = s;
      return s;
    }
    /**
     * @return The bytes for type.
     */
    public ByteString getTypeBytes() {
      Object ref = type_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        type_ = b;
        return b;
      }
      return (ByteString) ref;
    }
    /**
     * @param value The type to set.
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder setType(String value) {
      type_ = value;
      onChanged();
      return this;
    }
    /**
     * @param value The bytes for type to set.
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder setTypeBytes(ByteString value) {
      // Stores the bytes as they are. Unlike the parser, this setter does not check that they are
      // valid UTF-8.
      type_ = value;
      onChanged();
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder clearType() {
      return setType("");
    }

    public boolean flagTwo_;
    /**
     * <pre>
     * Boolean field
     * </pre>
     *
     * @param value The flagTwo to set.
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder setFlagTwo(boolean value) {

      flagTwo_ = value;
      onChanged();
      return this;
    }
    /**
     * @return The flagTwo.
     */
    public boolean getFlagTwo() {
      return flagTwo_;
    }
    /**
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder clearFlagTwo() {
      return setFlagTwo(false);
    }

    public boolean flagThree_;
    /**
     * <pre>
     * Boolean field
     * </pre>
     *
     * @param value The flagThree to set.
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder setFlagThree(boolean value) {

      flagThree_ = value;
      onChanged();
      return this;
    }
    /**
     * @return The flagThree.
     */
    public boolean getFlagThree() {
      return flagThree_;
    }
    /**
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder clearFlagThree() {
      return setFlagThree(false);
    }

    public boolean flagFour_;
    /**
     * <pre>
     * Boolean field
     * </pre>
     *
     * @param value The flagFour to set.
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder setFlagFour(boolean value) {

      flagFour_ = value;
      onChanged();
      return this;
    }
    /**
     * @return The flagFour.
     */
    public boolean getFlagFour() {
      return flagFour_;
    }
    /**
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder clearFlagFour() {
      return setFlagFour(false);
    }

    /**
     * Starts as the shared empty list, which must never be changed in place.
     */
    public LazyStringList labels_ = LazyStringArrayList.EMPTY;
    public final void ensureLabelsIsMutable() {
      // Copies the current list once, on the first change after construction, clear or build.
      // Later changes reuse the private copy.
      if (!((bitField0 & 0x00000001) != 0)) {
        labels_ = new LazyStringArrayList(labels_);
        bitField0 |= 0x00000001;
      }
    }
    /**
     * @return A list containing the labels.
     */
    public ProtocolStringList getLabelsList() {
      // Returns a view that cannot be modified, so callers cannot change the list without going
      // through the setters.
      return labels_.getUnmodifiableView();
    }
    /**
     * @return The count of labels.
     */
    public int getLabelsCount() {
      return labels_.size();
    }
    /**
     * @param index The index of the element to return.
     * @return The labels at the given index.
     */
    public String getLabels(int index) {
      return labels_.get(index);
    }
    /**
     * @param index The index to set the value at.
     * @param value The labels to set.
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder setLabels(int index, String value) {
      // The list is copied first if it is shared. An index outside 0 to size-1 is rejected by the
      // list.
      ensureLabelsIsMutable();
      labels_.set(index, value);
      onChanged();
      return this;
    }
    /**
     * @param value The labels to add.
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder addLabels(String value) {
      ensureLabelsIsMutable();
      labels_.add(value);
      onChanged();
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public TypedFlagsMessageBuilder clearLabels() {
      // Shares the empty list again instead of emptying the private copy.
      labels_ = LazyStringArrayList.EMPTY;
      bitField0 = (bitField0 & ~0x00000001);
      onChanged();
      return this;
    }

    public boolean deprecatedFlag_;
    /**
     * <pre>
     * Deprecated flag marked as deprecated
     * </pre>
     *
     * @param value The deprecatedFlag to set.
     * @return This builder for chaining.
     */
    @Deprecated public TypedFlagsMessageBuilder setDeprecatedFlag(boolean value) {

      deprecatedFlag_ = value;
      onChanged();
      return this;
    }
    /**
     * @return The deprecatedFlag.
     */
    @Deprecated public boolean getDeprecatedFlag() {
      return deprecatedFlag_;
    }
    /**
     * @return This builder for chaining.
     */
    @Deprecated public TypedFlagsMessageBuilder clearDeprecatedFlag() {
      return setDeprecatedFlag(false);
    }
    @Override
    public final TypedFlagsMessageBuilder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final TypedFlagsMessageBuilder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }
  }

  public static final TypedFlagsMessage DEFAULT_INSTANCE;
  static {
    // The message with all fields at their defaults. Merge and builder code compare against it by
    // reference.
    DEFAULT_INSTANCE = new TypedFlagsMessage();
  }

  public static TypedFlagsMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final Parser<TypedFlagsMessage>
      PARSER = new AbstractParser<TypedFlagsMessage>() {
    @Override
    public TypedFlagsMessage parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Every parse builds a new message through the streaming constructor. Errors carry the
      // partial message from that constructor.
      return new TypedFlagsMessage(input, extensionRegistry);
    }
  };

  public static Parser<TypedFlagsMessage> parser() {
    return PARSER;
  }

  @Override
  public Parser<TypedFlagsMessage> getParserForType() {
    // The same parser instance is returned by parser() and by this method.
    return PARSER;
  }

  @Override
  public TypedFlagsMessage getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
