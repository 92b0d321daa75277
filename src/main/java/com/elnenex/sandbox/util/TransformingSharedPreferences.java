/*
 * Wraps another SharedPreferences so callers use public keys and values while the delegate holds
 * storage keys and converted values. Every read and write first maps the public key through
 * KeyMapper.toStorageKey, and a null result makes reads return the caller's default and edits do
 * nothing. Values pass through writeConverter on each put and through readConverter on each get
 * and on getAll. getAll and change notifications map storage keys back with toPublicKey and drop
 * any that map to null. Edits go through an inner editor wrapping the delegate's editor, and each
 * listener is wrapped once and tracked in a map so it can later be unregistered.
 */
package com.elnenex.sandbox.util;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  A SharedPreferences that maps keys and converts values before delegating to another
 *  SharedPreferences
 */
public class TransformingSharedPreferences implements SharedPreferences {

    /**
     * Converts keys between the public and internal formats
     */
    public interface KeyMapper {
        /**
         * Returning null hides the storage key: getAll skips it and change listeners are not told
         * about it.
         */
        @Nullable
        String toPublicKey(@NonNull String internalKey);
        
        /**
         * Returning null makes the wrapper treat the key as unmappable, so getters return their
         * default and editor calls are ignored.
         */
        @Nullable
        String toStorageKey(@NonNull String publicKey);
    }
    
    /**
     * Converts values between formats
     */
    public interface ValueConverter {
        
        /**
         * Receives the public key and a boxed value. The result must have the same type as the
         * input, because each getter and put method casts it back to that exact type.
         */
        Object convert(String publicKey, Object value);
        
    }
    
    private final SharedPreferences delegate;
    
    private final KeyMapper keyMapper;
    
    private final ValueConverter writeConverter;
    
    private final ValueConverter readConverter;
    
    /**
     * Maps each caller's listener to the wrapper registered on the delegate. Unregistering needs
     * the same wrapper instance, and the concurrent map lets registration happen from several
     * threads.
     */
    private final Map<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener>
            listenerMap = new ConcurrentHashMap<>();
    
    public TransformingSharedPreferences(@NonNull SharedPreferences delegate,
                                         @NonNull KeyMapper keyMapper,
                                         @NonNull ValueConverter writeConverter,
                                         @NonNull ValueConverter readConverter) {
        this.delegate = delegate;
        this.keyMapper = keyMapper;
        this.writeConverter = writeConverter;
        this.readConverter = readConverter;
    }

    /**
     * Runs inside the wrapper listener, translating the storage key back to a public key and
     * reporting this wrapper rather than the delegate as the changed preferences. Changes to keys
     * with no public form are not forwarded.
     */
    private void dispatchChange(OnSharedPreferenceChangeListener listener,
                                SharedPreferences prefs, String internalKey) {
        String key = keyMapper.toPublicKey(internalKey);
        if (key != null) {
            listener.onSharedPreferenceChanged(this, key);
        }
    }
    
    private String toStorageKey(String key) {
        return keyMapper.toStorageKey(key);
    }

    @Override
    public boolean contains(String key) {
        String internalKey = toStorageKey(key);
        return !isNullKey(internalKey) && delegate.contains(internalKey);
    }

    @Override
    public Editor edit() {
        return new TransformingEditor(delegate.edit());
    }

    /**
     * Builds a new map instead of returning the delegate's map, so storage keys without a public
     * form are filtered out and every value is read-converted. If two storage keys map to the same
     * public key, the later entry in iteration order wins.
     */
    @Override
    public Map<String, ?> getAll() {
        Map<String, ?> internalValues = delegate.getAll();
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : internalValues.entrySet()) {
            String key = keyMapper.toPublicKey(entry.getKey());
            if (key != null) {
                values.put(key, readConverter.convert(key, entry.getValue()));
            }
        }
        return values;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String internalKey = toStorageKey(key);
        if (isNullKey(internalKey)) {
            return defValue;
        }
        // defValue goes to the delegate, so when the key is absent the default also passes through
        // readConverter before being returned.
        Object value = delegate.getBoolean(internalKey, defValue);
        // The converter must return a non-null Boolean here, since the cast unboxes it.
        return (boolean) readConverter.convert(key, value);
    }

    @Override
    public float getFloat(String key, float defValue) {
        String internalKey = toStorageKey(key);
        if (isNullKey(internalKey)) {
            return defValue;
        }
        Object value = delegate.getFloat(internalKey, defValue);
        // As in getBoolean, the converter must return a non-null Float for the unboxing to
        // succeed.
        return (Float) readConverter.convert(key, value);
    }

    @Override
    public int getInt(String key, int defValue) {
        String internalKey = toStorageKey(key);
        if (isNullKey(internalKey)) {
            return defValue;
        }
        Object value = delegate.getInt(internalKey, defValue);
        // The converter must return a non-null Integer.
        return (Integer) readConverter.convert(key, value);
    }

    @Override
    public long getLong(String key, long defValue) {
        String internalKey = toStorageKey(key);
        if (isNullKey(internalKey)) {
            return defValue;
        }
        Object value = delegate.getLong(internalKey, defValue);
        // The converter must return a non-null Long.
        return (Long) readConverter.convert(key, value);
    }

    @Override
    @Nullable
    public String getString(String key, @Nullable String defValue) {
        String internalKey = toStorageKey(key);
        if (isNullKey(internalKey)) {
            return defValue;
        }
        Object value = delegate.getString(internalKey, defValue);
        // Unlike the numeric getters, a null from the converter is allowed here and is returned as
        // is.
        return (String) readConverter.convert(key, value);
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        String internalKey = toStorageKey(key);
        if (isNullKey(internalKey)) {
            return defValues;
        }
        // A missing key passes defValues, which may be null, through the converter as well.
        Object value = delegate.getStringSet(internalKey, defValues);
        //noinspection unchecked
        return (Set) readConverter.convert(key, value);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        // Registering the same listener twice is a no-op. Without this check a second wrapper
        // would replace the first in the map, and the first wrapper could never be unregistered.
        if (listenerMap.containsKey(listener)) {
            return;
        }
        OnSharedPreferenceChangeListener transformingListener =
                (prefs, key) -> dispatchChange(listener, prefs, key);
        listenerMap.put(listener, transformingListener);
        delegate.registerOnSharedPreferenceChangeListener(transformingListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener listener) {
        // Removing the entry and unregistering its wrapper together keeps the map and the
        // delegate's listeners in step. Unknown listeners are ignored.
        OnSharedPreferenceChangeListener transformingListener = listenerMap.remove(listener);
        if (transformingListener != null) {
            delegate.unregisterOnSharedPreferenceChangeListener(transformingListener);
        }
    }
    
    private boolean isNullKey(String key) {
        return key == null;
    }

    /**
     * Inner, non-static class, so it uses the outer key mapper and writeConverter. Its own
     * delegate field is the wrapped Editor and shadows the outer SharedPreferences delegate.
     */
    private class TransformingEditor implements Editor {

        private final Editor delegate;
        
        TransformingEditor(Editor delegate) {
            this.delegate = delegate;
        }

        @Override
        public void apply() {
            // apply and commit only forward, because every change was already mapped and converted
            // when it was put.
            delegate.apply();
        }

        @Override
        public Editor clear() {
            delegate.clear();
            // Returns the wrapper instead of the delegate's editor, so chained calls keep going
            // through key mapping.
            return this;
        }

        @Override
        public boolean commit() {
            return delegate.commit();
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            String internalKey = toStorageKey(key);
            // A key with no storage form is dropped silently while the chain continues. The same
            // rule holds for every put method and for remove.
            if (isNullKey(internalKey)) {
                return this;
            }
            
            // writeConverter receives the public key and the boxed value. It must return a
            // non-null Boolean, or the unboxing cast fails.
            Object convertedValue = writeConverter.convert(key, value);
            delegate.putBoolean(internalKey, (boolean) convertedValue);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            String internalKey = toStorageKey(key);
            if (isNullKey(internalKey)) {
                return this;
            }

            // The result must be a non-null Float for the cast to float.
            Object convertedValue = writeConverter.convert(key, value);
            delegate.putFloat(internalKey, (float) convertedValue);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            String internalKey = toStorageKey(key);
            if (isNullKey(internalKey)) {
                return this;
            }

            // The result must be a non-null Integer for the cast to int.
            Object convertedValue = writeConverter.convert(key, value);
            delegate.putInt(internalKey, (int) convertedValue);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            String internalKey = toStorageKey(key);
            if (isNullKey(internalKey)) {
                return this;
            }

            // The result must be a non-null Long for the cast to long.
            Object convertedValue = writeConverter.convert(key, value);
            delegate.putLong(internalKey, (long) convertedValue);
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            String internalKey = toStorageKey(key);
            if (isNullKey(internalKey)) {
                return this;
            }

            // A null value reaches the converter, and a null result is passed on to the delegate.
            Object convertedValue = writeConverter.convert(key, value);
            delegate.putString(internalKey, (String) convertedValue);
            return this;
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            String internalKey = toStorageKey(key);
            if (isNullKey(internalKey)) {
                return this;
            }

            // The whole set is converted as one value, not element by element.
            Object convertedValue = writeConverter.convert(key, values);
            //noinspection unchecked
            delegate.putStringSet(internalKey, (Set<String>) convertedValue);
            return this;
        }

        @Override
        public Editor remove(String key) {
            String internalKey = toStorageKey(key);
            if (isNullKey(internalKey)) {
                return this;
            }

            // Removal maps only the key, since there is no value to convert.
            delegate.remove(internalKey);
            return this;
        }
    }
}
