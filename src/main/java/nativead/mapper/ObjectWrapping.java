package nativead.mapper;

/**
 * Objects (views, ad choices info, icons) that mappers hand over wrapped, and their unwrapping.
 */
public final class ObjectWrapping {
    private ObjectWrapping() {
    }

    public static final class WrappedObject {
        private final Object value;

        public WrappedObject(Object value) {
            this.value = value;
        }
    }

    public static final class Unwrapper {
        private Unwrapper() {
        }

        @SuppressWarnings("unchecked")
        public static <T> T unwrap(WrappedObject wrappedObject) {
            return (T) wrappedObject.value;
        }
    }
}
