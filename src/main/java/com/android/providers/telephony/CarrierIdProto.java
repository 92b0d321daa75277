package com.android.providers.telephony;

import com.google.android.sessions.StringDecoder;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class CarrierIdProto {
    private CarrierIdProto() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }

    public interface CarrierListOrBuilder extends MessageLiteOrBuilder {
        CarrierId getCarrierId(int i);

        int getCarrierIdCount();

        List<CarrierId> getCarrierIdList();

        int getVersion();

        boolean hasVersion();
    }

    public static final class CarrierList extends GeneratedMessageLite<CarrierList, CarrierList.Builder> implements CarrierListOrBuilder {
        public static final int CARRIER_ID_FIELD_NUMBER = 1;
        private static final CarrierList DEFAULT_INSTANCE = new CarrierList();
        private static volatile Parser<CarrierList> PARSER = null;
        public static final int VERSION_FIELD_NUMBER = 2;
        private int bitField0_;
        private Internal.ProtobufList<CarrierId> carrierId_ = emptyProtobufList();
        private int version_;

        private CarrierList() {
        }

        public List<CarrierId> getCarrierIdList() {
            return this.carrierId_;
        }

        public List<? extends CarrierIdOrBuilder> getCarrierIdOrBuilderList() {
            return this.carrierId_;
        }

        public int getCarrierIdCount() {
            return this.carrierId_.size();
        }

        public CarrierId getCarrierId(int index) {
            return this.carrierId_.get(index);
        }

        public CarrierIdOrBuilder getCarrierIdOrBuilder(int index) {
            return this.carrierId_.get(index);
        }

        private void ensureCarrierIdIsMutable() {
            if (!this.carrierId_.isModifiable()) {
                this.carrierId_ = GeneratedMessageLite.mutableCopy(this.carrierId_);
            }
        }

        private void setCarrierId(int index, CarrierId value) {
            if (value != null) {
                ensureCarrierIdIsMutable();
                this.carrierId_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addCarrierId(CarrierId value) {
            if (value != null) {
                ensureCarrierIdIsMutable();
                this.carrierId_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addCarrierId(int index, CarrierId value) {
            if (value != null) {
                ensureCarrierIdIsMutable();
                this.carrierId_.add(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllCarrierId(Iterable<? extends CarrierId> values) {
            ensureCarrierIdIsMutable();
            AbstractMessageLite.addAll(values, this.carrierId_);
        }

        private void clearCarrierId() {
            this.carrierId_ = emptyProtobufList();
        }

        private void removeCarrierId(int index) {
            ensureCarrierIdIsMutable();
            this.carrierId_.remove(index);
        }

        public boolean hasVersion() {
            return (this.bitField0_ & 1) != 0;
        }

        public int getVersion() {
            return this.version_;
        }

        private void setVersion(int value) {
            this.bitField0_ |= 1;
            this.version_ = value;
        }

        private void clearVersion() {
            this.bitField0_ &= -2;
            this.version_ = 0;
        }

        public static CarrierList parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierList parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierList parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierList parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierList parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarrierList parseDelimitedFrom(InputStream input) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarrierList parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(CarrierList prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<CarrierList, Builder> implements CarrierListOrBuilder {
            private Builder() {
                super(CarrierList.DEFAULT_INSTANCE);
            }

            public List<CarrierId> getCarrierIdList() {
                return Collections.unmodifiableList(((CarrierList) this.instance).getCarrierIdList());
            }

            public int getCarrierIdCount() {
                return ((CarrierList) this.instance).getCarrierIdCount();
            }

            public CarrierId getCarrierId(int index) {
                return ((CarrierList) this.instance).getCarrierId(index);
            }

            public Builder setCarrierId(int index, CarrierId value) {
                copyOnWrite();
                ((CarrierList) this.instance).setCarrierId(index, value);
                return this;
            }

            public Builder setCarrierId(int index, CarrierId.Builder builderForValue) {
                copyOnWrite();
                ((CarrierList) this.instance).setCarrierId(index, builderForValue.build());
                return this;
            }

            public Builder addCarrierId(CarrierId value) {
                copyOnWrite();
                ((CarrierList) this.instance).addCarrierId(value);
                return this;
            }

            public Builder addCarrierId(int index, CarrierId value) {
                copyOnWrite();
                ((CarrierList) this.instance).addCarrierId(index, value);
                return this;
            }

            public Builder addCarrierId(CarrierId.Builder builderForValue) {
                copyOnWrite();
                ((CarrierList) this.instance).addCarrierId(builderForValue.build());
                return this;
            }

            public Builder addCarrierId(int index, CarrierId.Builder builderForValue) {
                copyOnWrite();
                ((CarrierList) this.instance).addCarrierId(index, builderForValue.build());
                return this;
            }

            public Builder addAllCarrierId(Iterable<? extends CarrierId> values) {
                copyOnWrite();
                ((CarrierList) this.instance).addAllCarrierId(values);
                return this;
            }

            public Builder clearCarrierId() {
                copyOnWrite();
                ((CarrierList) this.instance).clearCarrierId();
                return this;
            }

            public Builder removeCarrierId(int index) {
                copyOnWrite();
                ((CarrierList) this.instance).removeCarrierId(index);
                return this;
            }

            public boolean hasVersion() {
                return ((CarrierList) this.instance).hasVersion();
            }

            public int getVersion() {
                return ((CarrierList) this.instance).getVersion();
            }

            public Builder setVersion(int value) {
                copyOnWrite();
                ((CarrierList) this.instance).setVersion(value);
                return this;
            }

            public Builder clearVersion() {
                copyOnWrite();
                ((CarrierList) this.instance).clearVersion();
                return this;
            }
        }

        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new CarrierList();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return newMessageInfo(DEFAULT_INSTANCE, StringDecoder.decode(new byte[]{}, new byte[]{}), new Object[]{});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<CarrierList> parser = PARSER;
                    if (parser == null) {
                        synchronized (CarrierList.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(CarrierList.class, DEFAULT_INSTANCE);
        }

        public static CarrierList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<CarrierList> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface CarrierIdOrBuilder extends MessageLiteOrBuilder {
        int getCanonicalId();

        CarrierAttribute getCarrierAttribute(int i);

        int getCarrierAttributeCount();

        List<CarrierAttribute> getCarrierAttributeList();

        String getCarrierName();

        ByteString getCarrierNameBytes();

        int getParentCanonicalId();

        boolean hasCanonicalId();

        boolean hasCarrierName();

        boolean hasParentCanonicalId();
    }

    public static final class CarrierId extends GeneratedMessageLite<CarrierId, CarrierId.Builder> implements CarrierIdOrBuilder {
        public static final int CANONICAL_ID_FIELD_NUMBER = 1;
        public static final int CARRIER_ATTRIBUTE_FIELD_NUMBER = 3;
        public static final int CARRIER_NAME_FIELD_NUMBER = 2;
        private static final CarrierId DEFAULT_INSTANCE = new CarrierId();
        private static volatile Parser<CarrierId> PARSER = null;
        public static final int PARENT_CANONICAL_ID_FIELD_NUMBER = 4;
        private int bitField0_;
        private int canonicalId_;
        private Internal.ProtobufList<CarrierAttribute> carrierAttribute_ = emptyProtobufList();
        private String carrierName_ = "";
        private int parentCanonicalId_;

        private CarrierId() {
        }

        public boolean hasCanonicalId() {
            return (this.bitField0_ & 1) != 0;
        }

        public int getCanonicalId() {
            return this.canonicalId_;
        }

        private void setCanonicalId(int value) {
            this.bitField0_ |= 1;
            this.canonicalId_ = value;
        }

        private void clearCanonicalId() {
            this.bitField0_ &= -2;
            this.canonicalId_ = 0;
        }

        public boolean hasCarrierName() {
            return (this.bitField0_ & 2) != 0;
        }

        public String getCarrierName() {
            return this.carrierName_;
        }

        public ByteString getCarrierNameBytes() {
            return ByteString.copyFromUtf8(this.carrierName_);
        }

        private void setCarrierName(String value) {
            if (value != null) {
                this.bitField0_ |= 2;
                this.carrierName_ = value;
                return;
            }
            throw new NullPointerException();
        }

        private void setCarrierNameBytes(ByteString value) {
            this.carrierName_ = value.toStringUtf8();
            this.bitField0_ |= 2;
        }

        private void clearCarrierName() {
            this.bitField0_ &= -3;
            this.carrierName_ = getDefaultInstance().getCarrierName();
        }

        public boolean hasParentCanonicalId() {
            return (this.bitField0_ & 4) != 0;
        }

        public int getParentCanonicalId() {
            return this.parentCanonicalId_;
        }

        private void setParentCanonicalId(int value) {
            this.bitField0_ |= 4;
            this.parentCanonicalId_ = value;
        }

        private void clearParentCanonicalId() {
            this.bitField0_ &= -5;
            this.parentCanonicalId_ = 0;
        }

        public List<CarrierAttribute> getCarrierAttributeList() {
            return this.carrierAttribute_;
        }

        public List<? extends CarrierAttributeOrBuilder> getCarrierAttributeOrBuilderList() {
            return this.carrierAttribute_;
        }

        public int getCarrierAttributeCount() {
            return this.carrierAttribute_.size();
        }

        public CarrierAttribute getCarrierAttribute(int index) {
            return this.carrierAttribute_.get(index);
        }

        public CarrierAttributeOrBuilder getCarrierAttributeOrBuilder(int index) {
            return this.carrierAttribute_.get(index);
        }

        private void ensureCarrierAttributeIsMutable() {
            if (!this.carrierAttribute_.isModifiable()) {
                this.carrierAttribute_ = GeneratedMessageLite.mutableCopy(this.carrierAttribute_);
            }
        }

        private void setCarrierAttribute(int index, CarrierAttribute value) {
            if (value != null) {
                ensureCarrierAttributeIsMutable();
                this.carrierAttribute_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addCarrierAttribute(CarrierAttribute value) {
            if (value != null) {
                ensureCarrierAttributeIsMutable();
                this.carrierAttribute_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addCarrierAttribute(int index, CarrierAttribute value) {
            if (value != null) {
                ensureCarrierAttributeIsMutable();
                this.carrierAttribute_.add(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllCarrierAttribute(Iterable<? extends CarrierAttribute> values) {
            ensureCarrierAttributeIsMutable();
            AbstractMessageLite.addAll(values, this.carrierAttribute_);
        }

        private void clearCarrierAttribute() {
            this.carrierAttribute_ = emptyProtobufList();
        }

        private void removeCarrierAttribute(int index) {
            ensureCarrierAttributeIsMutable();
            this.carrierAttribute_.remove(index);
        }

        public static CarrierId parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierId parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierId parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierId parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierId parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierId parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierId parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierId parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarrierId parseDelimitedFrom(InputStream input) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierId parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarrierId parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierId parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(CarrierId prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<CarrierId, Builder> implements CarrierIdOrBuilder {
            private Builder() {
                super(CarrierId.DEFAULT_INSTANCE);
            }

            public boolean hasCanonicalId() {
                return ((CarrierId) this.instance).hasCanonicalId();
            }

            public int getCanonicalId() {
                return ((CarrierId) this.instance).getCanonicalId();
            }

            public Builder setCanonicalId(int value) {
                copyOnWrite();
                ((CarrierId) this.instance).setCanonicalId(value);
                return this;
            }

            public Builder clearCanonicalId() {
                copyOnWrite();
                ((CarrierId) this.instance).clearCanonicalId();
                return this;
            }

            public boolean hasCarrierName() {
                return ((CarrierId) this.instance).hasCarrierName();
            }

            public String getCarrierName() {
                return ((CarrierId) this.instance).getCarrierName();
            }

            public ByteString getCarrierNameBytes() {
                return ((CarrierId) this.instance).getCarrierNameBytes();
            }

            public Builder setCarrierName(String value) {
                copyOnWrite();
                ((CarrierId) this.instance).setCarrierName(value);
                return this;
            }

            public Builder setCarrierNameBytes(ByteString value) {
                copyOnWrite();
                ((CarrierId) this.instance).setCarrierNameBytes(value);
                return this;
            }

            public Builder clearCarrierName() {
                copyOnWrite();
                ((CarrierId) this.instance).clearCarrierName();
                return this;
            }

            public boolean hasParentCanonicalId() {
                return ((CarrierId) this.instance).hasParentCanonicalId();
            }

            public int getParentCanonicalId() {
                return ((CarrierId) this.instance).getParentCanonicalId();
            }

            public Builder setParentCanonicalId(int value) {
                copyOnWrite();
                ((CarrierId) this.instance).setParentCanonicalId(value);
                return this;
            }

            public Builder clearParentCanonicalId() {
                copyOnWrite();
                ((CarrierId) this.instance).clearParentCanonicalId();
                return this;
            }

            public List<CarrierAttribute> getCarrierAttributeList() {
                return Collections.unmodifiableList(((CarrierId) this.instance).getCarrierAttributeList());
            }

            public int getCarrierAttributeCount() {
                return ((CarrierId) this.instance).getCarrierAttributeCount();
            }

            public CarrierAttribute getCarrierAttribute(int index) {
                return ((CarrierId) this.instance).getCarrierAttribute(index);
            }

            public Builder setCarrierAttribute(int index, CarrierAttribute value) {
                copyOnWrite();
                ((CarrierId) this.instance).setCarrierAttribute(index, value);
                return this;
            }

            public Builder setCarrierAttribute(int index, CarrierAttribute.Builder builderForValue) {
                copyOnWrite();
                ((CarrierId) this.instance).setCarrierAttribute(index, builderForValue.build());
                return this;
            }

            public Builder addCarrierAttribute(CarrierAttribute value) {
                copyOnWrite();
                ((CarrierId) this.instance).addCarrierAttribute(value);
                return this;
            }

            public Builder addCarrierAttribute(int index, CarrierAttribute value) {
                copyOnWrite();
                ((CarrierId) this.instance).addCarrierAttribute(index, value);
                return this;
            }

            public Builder addCarrierAttribute(CarrierAttribute.Builder builderForValue) {
                copyOnWrite();
                ((CarrierId) this.instance).addCarrierAttribute(builderForValue.build());
                return this;
            }

            public Builder addCarrierAttribute(int index, CarrierAttribute.Builder builderForValue) {
                copyOnWrite();
                ((CarrierId) this.instance).addCarrierAttribute(index, builderForValue.build());
                return this;
            }

            public Builder addAllCarrierAttribute(Iterable<? extends CarrierAttribute> values) {
                copyOnWrite();
                ((CarrierId) this.instance).addAllCarrierAttribute(values);
                return this;
            }

            public Builder clearCarrierAttribute() {
                copyOnWrite();
                ((CarrierId) this.instance).clearCarrierAttribute();
                return this;
            }

            public Builder removeCarrierAttribute(int index) {
                copyOnWrite();
                ((CarrierId) this.instance).removeCarrierAttribute(index);
                return this;
            }
        }

        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new CarrierId();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return newMessageInfo(DEFAULT_INSTANCE, StringDecoder.decode(new byte[]{}, new byte[]{}), new Object[]{});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<CarrierId> parser = PARSER;
                    if (parser == null) {
                        synchronized (CarrierId.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(CarrierId.class, DEFAULT_INSTANCE);
        }

        public static CarrierId getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<CarrierId> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface CarrierAttributeOrBuilder extends MessageLiteOrBuilder {
        String getGid1(int i);

        ByteString getGid1Bytes(int i);

        int getGid1Count();

        List<String> getGid1List();

        String getGid2(int i);

        ByteString getGid2Bytes(int i);

        int getGid2Count();

        List<String> getGid2List();

        String getIccidPrefix(int i);

        ByteString getIccidPrefixBytes(int i);

        int getIccidPrefixCount();

        List<String> getIccidPrefixList();

        String getImsiPrefixXpattern(int i);

        ByteString getImsiPrefixXpatternBytes(int i);

        int getImsiPrefixXpatternCount();

        List<String> getImsiPrefixXpatternList();

        String getMccmncTuple(int i);

        ByteString getMccmncTupleBytes(int i);

        int getMccmncTupleCount();

        List<String> getMccmncTupleList();

        String getPlmn(int i);

        ByteString getPlmnBytes(int i);

        int getPlmnCount();

        List<String> getPlmnList();

        String getPreferredApn(int i);

        ByteString getPreferredApnBytes(int i);

        int getPreferredApnCount();

        List<String> getPreferredApnList();

        String getPrivilegeAccessRule(int i);

        ByteString getPrivilegeAccessRuleBytes(int i);

        int getPrivilegeAccessRuleCount();

        List<String> getPrivilegeAccessRuleList();

        String getSpn(int i);

        ByteString getSpnBytes(int i);

        int getSpnCount();

        List<String> getSpnList();
    }

    public static final class CarrierAttribute extends GeneratedMessageLite<CarrierAttribute, CarrierAttribute.Builder> implements CarrierAttributeOrBuilder {
        public static final int GID1_FIELD_NUMBER = 5;
        public static final int GID2_FIELD_NUMBER = 6;
        public static final int ICCID_PREFIX_FIELD_NUMBER = 8;
        public static final int IMSI_PREFIX_XPATTERN_FIELD_NUMBER = 2;
        public static final int MCCMNC_TUPLE_FIELD_NUMBER = 1;
        private static final CarrierAttribute DEFAULT_INSTANCE = new CarrierAttribute();
        private static volatile Parser<CarrierAttribute> PARSER = null;
        public static final int PLMN_FIELD_NUMBER = 4;
        public static final int PREFERRED_APN_FIELD_NUMBER = 7;
        public static final int PRIVILEGE_ACCESS_RULE_FIELD_NUMBER = 9;
        public static final int SPN_FIELD_NUMBER = 3;
        private Internal.ProtobufList<String> gid1_ = emptyProtobufList();
        private Internal.ProtobufList<String> gid2_ = emptyProtobufList();
        private Internal.ProtobufList<String> iccidPrefix_ = emptyProtobufList();
        private Internal.ProtobufList<String> imsiPrefixXpattern_ = emptyProtobufList();
        private Internal.ProtobufList<String> mccmncTuple_ = emptyProtobufList();
        private Internal.ProtobufList<String> plmn_ = emptyProtobufList();
        private Internal.ProtobufList<String> preferredApn_ = emptyProtobufList();
        private Internal.ProtobufList<String> privilegeAccessRule_ = emptyProtobufList();
        private Internal.ProtobufList<String> spn_ = emptyProtobufList();

        private CarrierAttribute() {
        }

        public List<String> getMccmncTupleList() {
            return this.mccmncTuple_;
        }

        public int getMccmncTupleCount() {
            return this.mccmncTuple_.size();
        }

        public String getMccmncTuple(int index) {
            return this.mccmncTuple_.get(index);
        }

        public ByteString getMccmncTupleBytes(int index) {
            return ByteString.copyFromUtf8(this.mccmncTuple_.get(index));
        }

        private void ensureMccmncTupleIsMutable() {
            if (!this.mccmncTuple_.isModifiable()) {
                this.mccmncTuple_ = GeneratedMessageLite.mutableCopy(this.mccmncTuple_);
            }
        }

        private void setMccmncTuple(int index, String value) {
            if (value != null) {
                ensureMccmncTupleIsMutable();
                this.mccmncTuple_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addMccmncTuple(String value) {
            if (value != null) {
                ensureMccmncTupleIsMutable();
                this.mccmncTuple_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllMccmncTuple(Iterable<String> values) {
            ensureMccmncTupleIsMutable();
            AbstractMessageLite.addAll(values, this.mccmncTuple_);
        }

        private void clearMccmncTuple() {
            this.mccmncTuple_ = emptyProtobufList();
        }

        private void addMccmncTupleBytes(ByteString value) {
            ensureMccmncTupleIsMutable();
            this.mccmncTuple_.add(value.toStringUtf8());
        }

        public List<String> getImsiPrefixXpatternList() {
            return this.imsiPrefixXpattern_;
        }

        public int getImsiPrefixXpatternCount() {
            return this.imsiPrefixXpattern_.size();
        }

        public String getImsiPrefixXpattern(int index) {
            return this.imsiPrefixXpattern_.get(index);
        }

        public ByteString getImsiPrefixXpatternBytes(int index) {
            return ByteString.copyFromUtf8(this.imsiPrefixXpattern_.get(index));
        }

        private void ensureImsiPrefixXpatternIsMutable() {
            if (!this.imsiPrefixXpattern_.isModifiable()) {
                this.imsiPrefixXpattern_ = GeneratedMessageLite.mutableCopy(this.imsiPrefixXpattern_);
            }
        }

        private void setImsiPrefixXpattern(int index, String value) {
            if (value != null) {
                ensureImsiPrefixXpatternIsMutable();
                this.imsiPrefixXpattern_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addImsiPrefixXpattern(String value) {
            if (value != null) {
                ensureImsiPrefixXpatternIsMutable();
                this.imsiPrefixXpattern_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllImsiPrefixXpattern(Iterable<String> values) {
            ensureImsiPrefixXpatternIsMutable();
            AbstractMessageLite.addAll(values, this.imsiPrefixXpattern_);
        }

        private void clearImsiPrefixXpattern() {
            this.imsiPrefixXpattern_ = emptyProtobufList();
        }

        private void addImsiPrefixXpatternBytes(ByteString value) {
            ensureImsiPrefixXpatternIsMutable();
            this.imsiPrefixXpattern_.add(value.toStringUtf8());
        }

        public List<String> getSpnList() {
            return this.spn_;
        }

        public int getSpnCount() {
            return this.spn_.size();
        }

        public String getSpn(int index) {
            return this.spn_.get(index);
        }

        public ByteString getSpnBytes(int index) {
            return ByteString.copyFromUtf8(this.spn_.get(index));
        }

        private void ensureSpnIsMutable() {
            if (!this.spn_.isModifiable()) {
                this.spn_ = GeneratedMessageLite.mutableCopy(this.spn_);
            }
        }

        private void setSpn(int index, String value) {
            if (value != null) {
                ensureSpnIsMutable();
                this.spn_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addSpn(String value) {
            if (value != null) {
                ensureSpnIsMutable();
                this.spn_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllSpn(Iterable<String> values) {
            ensureSpnIsMutable();
            AbstractMessageLite.addAll(values, this.spn_);
        }

        private void clearSpn() {
            this.spn_ = emptyProtobufList();
        }

        private void addSpnBytes(ByteString value) {
            ensureSpnIsMutable();
            this.spn_.add(value.toStringUtf8());
        }

        public List<String> getPlmnList() {
            return this.plmn_;
        }

        public int getPlmnCount() {
            return this.plmn_.size();
        }

        public String getPlmn(int index) {
            return this.plmn_.get(index);
        }

        public ByteString getPlmnBytes(int index) {
            return ByteString.copyFromUtf8(this.plmn_.get(index));
        }

        private void ensurePlmnIsMutable() {
            if (!this.plmn_.isModifiable()) {
                this.plmn_ = GeneratedMessageLite.mutableCopy(this.plmn_);
            }
        }

        private void setPlmn(int index, String value) {
            if (value != null) {
                ensurePlmnIsMutable();
                this.plmn_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addPlmn(String value) {
            if (value != null) {
                ensurePlmnIsMutable();
                this.plmn_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllPlmn(Iterable<String> values) {
            ensurePlmnIsMutable();
            AbstractMessageLite.addAll(values, this.plmn_);
        }

        private void clearPlmn() {
            this.plmn_ = emptyProtobufList();
        }

        private void addPlmnBytes(ByteString value) {
            ensurePlmnIsMutable();
            this.plmn_.add(value.toStringUtf8());
        }

        public List<String> getGid1List() {
            return this.gid1_;
        }

        public int getGid1Count() {
            return this.gid1_.size();
        }

        public String getGid1(int index) {
            return this.gid1_.get(index);
        }

        public ByteString getGid1Bytes(int index) {
            return ByteString.copyFromUtf8(this.gid1_.get(index));
        }

        private void ensureGid1IsMutable() {
            if (!this.gid1_.isModifiable()) {
                this.gid1_ = GeneratedMessageLite.mutableCopy(this.gid1_);
            }
        }

        private void setGid1(int index, String value) {
            if (value != null) {
                ensureGid1IsMutable();
                this.gid1_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addGid1(String value) {
            if (value != null) {
                ensureGid1IsMutable();
                this.gid1_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllGid1(Iterable<String> values) {
            ensureGid1IsMutable();
            AbstractMessageLite.addAll(values, this.gid1_);
        }

        private void clearGid1() {
            this.gid1_ = emptyProtobufList();
        }

        private void addGid1Bytes(ByteString value) {
            ensureGid1IsMutable();
            this.gid1_.add(value.toStringUtf8());
        }

        public List<String> getGid2List() {
            return this.gid2_;
        }

        public int getGid2Count() {
            return this.gid2_.size();
        }

        public String getGid2(int index) {
            return this.gid2_.get(index);
        }

        public ByteString getGid2Bytes(int index) {
            return ByteString.copyFromUtf8(this.gid2_.get(index));
        }

        private void ensureGid2IsMutable() {
            if (!this.gid2_.isModifiable()) {
                this.gid2_ = GeneratedMessageLite.mutableCopy(this.gid2_);
            }
        }

        private void setGid2(int index, String value) {
            if (value != null) {
                ensureGid2IsMutable();
                this.gid2_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addGid2(String value) {
            if (value != null) {
                ensureGid2IsMutable();
                this.gid2_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllGid2(Iterable<String> values) {
            ensureGid2IsMutable();
            AbstractMessageLite.addAll(values, this.gid2_);
        }

        private void clearGid2() {
            this.gid2_ = emptyProtobufList();
        }

        private void addGid2Bytes(ByteString value) {
            ensureGid2IsMutable();
            this.gid2_.add(value.toStringUtf8());
        }

        public List<String> getPreferredApnList() {
            return this.preferredApn_;
        }

        public int getPreferredApnCount() {
            return this.preferredApn_.size();
        }

        public String getPreferredApn(int index) {
            return this.preferredApn_.get(index);
        }

        public ByteString getPreferredApnBytes(int index) {
            return ByteString.copyFromUtf8(this.preferredApn_.get(index));
        }

        private void ensurePreferredApnIsMutable() {
            if (!this.preferredApn_.isModifiable()) {
                this.preferredApn_ = GeneratedMessageLite.mutableCopy(this.preferredApn_);
            }
        }

        private void setPreferredApn(int index, String value) {
            if (value != null) {
                ensurePreferredApnIsMutable();
                this.preferredApn_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addPreferredApn(String value) {
            if (value != null) {
                ensurePreferredApnIsMutable();
                this.preferredApn_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllPreferredApn(Iterable<String> values) {
            ensurePreferredApnIsMutable();
            AbstractMessageLite.addAll(values, this.preferredApn_);
        }

        private void clearPreferredApn() {
            this.preferredApn_ = emptyProtobufList();
        }

        private void addPreferredApnBytes(ByteString value) {
            ensurePreferredApnIsMutable();
            this.preferredApn_.add(value.toStringUtf8());
        }

        public List<String> getIccidPrefixList() {
            return this.iccidPrefix_;
        }

        public int getIccidPrefixCount() {
            return this.iccidPrefix_.size();
        }

        public String getIccidPrefix(int index) {
            return this.iccidPrefix_.get(index);
        }

        public ByteString getIccidPrefixBytes(int index) {
            return ByteString.copyFromUtf8(this.iccidPrefix_.get(index));
        }

        private void ensureIccidPrefixIsMutable() {
            if (!this.iccidPrefix_.isModifiable()) {
                this.iccidPrefix_ = GeneratedMessageLite.mutableCopy(this.iccidPrefix_);
            }
        }

        private void setIccidPrefix(int index, String value) {
            if (value != null) {
                ensureIccidPrefixIsMutable();
                this.iccidPrefix_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addIccidPrefix(String value) {
            if (value != null) {
                ensureIccidPrefixIsMutable();
                this.iccidPrefix_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllIccidPrefix(Iterable<String> values) {
            ensureIccidPrefixIsMutable();
            AbstractMessageLite.addAll(values, this.iccidPrefix_);
        }

        private void clearIccidPrefix() {
            this.iccidPrefix_ = emptyProtobufList();
        }

        private void addIccidPrefixBytes(ByteString value) {
            ensureIccidPrefixIsMutable();
            this.iccidPrefix_.add(value.toStringUtf8());
        }

        public List<String> getPrivilegeAccessRuleList() {
            return this.privilegeAccessRule_;
        }

        public int getPrivilegeAccessRuleCount() {
            return this.privilegeAccessRule_.size();
        }

        public String getPrivilegeAccessRule(int index) {
            return this.privilegeAccessRule_.get(index);
        }

        public ByteString getPrivilegeAccessRuleBytes(int index) {
            return ByteString.copyFromUtf8(this.privilegeAccessRule_.get(index));
        }

        private void ensurePrivilegeAccessRuleIsMutable() {
            if (!this.privilegeAccessRule_.isModifiable()) {
                this.privilegeAccessRule_ = GeneratedMessageLite.mutableCopy(this.privilegeAccessRule_);
            }
        }

        private void setPrivilegeAccessRule(int index, String value) {
            if (value != null) {
                ensurePrivilegeAccessRuleIsMutable();
                this.privilegeAccessRule_.set(index, value);
                return;
            }
            throw new NullPointerException();
        }

        private void addPrivilegeAccessRule(String value) {
            if (value != null) {
                ensurePrivilegeAccessRuleIsMutable();
                this.privilegeAccessRule_.add(value);
                return;
            }
            throw new NullPointerException();
        }

        private void addAllPrivilegeAccessRule(Iterable<String> values) {
            ensurePrivilegeAccessRuleIsMutable();
            AbstractMessageLite.addAll(values, this.privilegeAccessRule_);
        }

        private void clearPrivilegeAccessRule() {
            this.privilegeAccessRule_ = emptyProtobufList();
        }

        private void addPrivilegeAccessRuleBytes(ByteString value) {
            ensurePrivilegeAccessRuleIsMutable();
            this.privilegeAccessRule_.add(value.toStringUtf8());
        }

        public static CarrierAttribute parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierAttribute parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierAttribute parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierAttribute parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierAttribute parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static CarrierAttribute parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static CarrierAttribute parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierAttribute parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarrierAttribute parseDelimitedFrom(InputStream input) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierAttribute parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static CarrierAttribute parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static CarrierAttribute parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(CarrierAttribute prototype) {
            return DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<CarrierAttribute, Builder> implements CarrierAttributeOrBuilder {
            private Builder() {
                super(CarrierAttribute.DEFAULT_INSTANCE);
            }

            public List<String> getMccmncTupleList() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getMccmncTupleList());
            }

            public int getMccmncTupleCount() {
                return ((CarrierAttribute) this.instance).getMccmncTupleCount();
            }

            public String getMccmncTuple(int index) {
                return ((CarrierAttribute) this.instance).getMccmncTuple(index);
            }

            public ByteString getMccmncTupleBytes(int index) {
                return ((CarrierAttribute) this.instance).getMccmncTupleBytes(index);
            }

            public Builder setMccmncTuple(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setMccmncTuple(index, value);
                return this;
            }

            public Builder addMccmncTuple(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addMccmncTuple(value);
                return this;
            }

            public Builder addAllMccmncTuple(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllMccmncTuple(values);
                return this;
            }

            public Builder clearMccmncTuple() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearMccmncTuple();
                return this;
            }

            public Builder addMccmncTupleBytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addMccmncTupleBytes(value);
                return this;
            }

            public List<String> getImsiPrefixXpatternList() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getImsiPrefixXpatternList());
            }

            public int getImsiPrefixXpatternCount() {
                return ((CarrierAttribute) this.instance).getImsiPrefixXpatternCount();
            }

            public String getImsiPrefixXpattern(int index) {
                return ((CarrierAttribute) this.instance).getImsiPrefixXpattern(index);
            }

            public ByteString getImsiPrefixXpatternBytes(int index) {
                return ((CarrierAttribute) this.instance).getImsiPrefixXpatternBytes(index);
            }

            public Builder setImsiPrefixXpattern(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setImsiPrefixXpattern(index, value);
                return this;
            }

            public Builder addImsiPrefixXpattern(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addImsiPrefixXpattern(value);
                return this;
            }

            public Builder addAllImsiPrefixXpattern(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllImsiPrefixXpattern(values);
                return this;
            }

            public Builder clearImsiPrefixXpattern() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearImsiPrefixXpattern();
                return this;
            }

            public Builder addImsiPrefixXpatternBytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addImsiPrefixXpatternBytes(value);
                return this;
            }

            public List<String> getSpnList() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getSpnList());
            }

            public int getSpnCount() {
                return ((CarrierAttribute) this.instance).getSpnCount();
            }

            public String getSpn(int index) {
                return ((CarrierAttribute) this.instance).getSpn(index);
            }

            public ByteString getSpnBytes(int index) {
                return ((CarrierAttribute) this.instance).getSpnBytes(index);
            }

            public Builder setSpn(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setSpn(index, value);
                return this;
            }

            public Builder addSpn(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addSpn(value);
                return this;
            }

            public Builder addAllSpn(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllSpn(values);
                return this;
            }

            public Builder clearSpn() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearSpn();
                return this;
            }

            public Builder addSpnBytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addSpnBytes(value);
                return this;
            }

            public List<String> getPlmnList() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getPlmnList());
            }

            public int getPlmnCount() {
                return ((CarrierAttribute) this.instance).getPlmnCount();
            }

            public String getPlmn(int index) {
                return ((CarrierAttribute) this.instance).getPlmn(index);
            }

            public ByteString getPlmnBytes(int index) {
                return ((CarrierAttribute) this.instance).getPlmnBytes(index);
            }

            public Builder setPlmn(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setPlmn(index, value);
                return this;
            }

            public Builder addPlmn(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addPlmn(value);
                return this;
            }

            public Builder addAllPlmn(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllPlmn(values);
                return this;
            }

            public Builder clearPlmn() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearPlmn();
                return this;
            }

            public Builder addPlmnBytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addPlmnBytes(value);
                return this;
            }

            public List<String> getGid1List() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getGid1List());
            }

            public int getGid1Count() {
                return ((CarrierAttribute) this.instance).getGid1Count();
            }

            public String getGid1(int index) {
                return ((CarrierAttribute) this.instance).getGid1(index);
            }

            public ByteString getGid1Bytes(int index) {
                return ((CarrierAttribute) this.instance).getGid1Bytes(index);
            }

            public Builder setGid1(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setGid1(index, value);
                return this;
            }

            public Builder addGid1(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addGid1(value);
                return this;
            }

            public Builder addAllGid1(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllGid1(values);
                return this;
            }

            public Builder clearGid1() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearGid1();
                return this;
            }

            public Builder addGid1Bytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addGid1Bytes(value);
                return this;
            }

            public List<String> getGid2List() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getGid2List());
            }

            public int getGid2Count() {
                return ((CarrierAttribute) this.instance).getGid2Count();
            }

            public String getGid2(int index) {
                return ((CarrierAttribute) this.instance).getGid2(index);
            }

            public ByteString getGid2Bytes(int index) {
                return ((CarrierAttribute) this.instance).getGid2Bytes(index);
            }

            public Builder setGid2(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setGid2(index, value);
                return this;
            }

            public Builder addGid2(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addGid2(value);
                return this;
            }

            public Builder addAllGid2(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllGid2(values);
                return this;
            }

            public Builder clearGid2() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearGid2();
                return this;
            }

            public Builder addGid2Bytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addGid2Bytes(value);
                return this;
            }

            public List<String> getPreferredApnList() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getPreferredApnList());
            }

            public int getPreferredApnCount() {
                return ((CarrierAttribute) this.instance).getPreferredApnCount();
            }

            public String getPreferredApn(int index) {
                return ((CarrierAttribute) this.instance).getPreferredApn(index);
            }

            public ByteString getPreferredApnBytes(int index) {
                return ((CarrierAttribute) this.instance).getPreferredApnBytes(index);
            }

            public Builder setPreferredApn(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setPreferredApn(index, value);
                return this;
            }

            public Builder addPreferredApn(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addPreferredApn(value);
                return this;
            }

            public Builder addAllPreferredApn(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllPreferredApn(values);
                return this;
            }

            public Builder clearPreferredApn() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearPreferredApn();
                return this;
            }

            public Builder addPreferredApnBytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addPreferredApnBytes(value);
                return this;
            }

            public List<String> getIccidPrefixList() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getIccidPrefixList());
            }

            public int getIccidPrefixCount() {
                return ((CarrierAttribute) this.instance).getIccidPrefixCount();
            }

            public String getIccidPrefix(int index) {
                return ((CarrierAttribute) this.instance).getIccidPrefix(index);
            }

            public ByteString getIccidPrefixBytes(int index) {
                return ((CarrierAttribute) this.instance).getIccidPrefixBytes(index);
            }

            public Builder setIccidPrefix(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setIccidPrefix(index, value);
                return this;
            }

            public Builder addIccidPrefix(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addIccidPrefix(value);
                return this;
            }

            public Builder addAllIccidPrefix(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllIccidPrefix(values);
                return this;
            }

            public Builder clearIccidPrefix() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearIccidPrefix();
                return this;
            }

            public Builder addIccidPrefixBytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addIccidPrefixBytes(value);
                return this;
            }

            public List<String> getPrivilegeAccessRuleList() {
                return Collections.unmodifiableList(((CarrierAttribute) this.instance).getPrivilegeAccessRuleList());
            }

            public int getPrivilegeAccessRuleCount() {
                return ((CarrierAttribute) this.instance).getPrivilegeAccessRuleCount();
            }

            public String getPrivilegeAccessRule(int index) {
                return ((CarrierAttribute) this.instance).getPrivilegeAccessRule(index);
            }

            public ByteString getPrivilegeAccessRuleBytes(int index) {
                return ((CarrierAttribute) this.instance).getPrivilegeAccessRuleBytes(index);
            }

            public Builder setPrivilegeAccessRule(int index, String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).setPrivilegeAccessRule(index, value);
                return this;
            }

            public Builder addPrivilegeAccessRule(String value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addPrivilegeAccessRule(value);
                return this;
            }

            public Builder addAllPrivilegeAccessRule(Iterable<String> values) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addAllPrivilegeAccessRule(values);
                return this;
            }

            public Builder clearPrivilegeAccessRule() {
                copyOnWrite();
                ((CarrierAttribute) this.instance).clearPrivilegeAccessRule();
                return this;
            }

            public Builder addPrivilegeAccessRuleBytes(ByteString value) {
                copyOnWrite();
                ((CarrierAttribute) this.instance).addPrivilegeAccessRuleBytes(value);
                return this;
            }
        }

        protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new CarrierAttribute();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0001\t\u0000\u0000\u0001\t\t\u0000\t\u0000\u0001\u001a\u0002\u001a\u0003\u001a\u0004\u001a\u0005\u001a\u0006\u001a\u0007\u001a\b\u001a\t\u001a",
                            new Object[]{"mccmncTuple_", "imsiPrefixXpattern_", "spn_", "plmn_", "gid1_", "gid2_", "preferredApn_", "iccidPrefix_", "privilegeAccessRule_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<CarrierAttribute> parser = PARSER;
                    if (parser == null) {
                        synchronized (CarrierAttribute.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(CarrierAttribute.class, DEFAULT_INSTANCE);
        }

        public static CarrierAttribute getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<CarrierAttribute> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
