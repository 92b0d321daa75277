// Stands for the string-obfuscation runtime (strings.codec), which no registry serves. It decodes nothing:
// every call answers U+FFFD, the replacement character, so that a hidden string shows as undecoded and
// matches no real name, key or value.
package strings.codec.runtime.core.impl;

public class StringCodec {

    public String decode(byte[] key, byte[] data) {
        return "\uFFFD";
    }
}
