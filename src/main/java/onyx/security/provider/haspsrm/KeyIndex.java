/*
 * Holds a key index: the header's magic and version plus the set of features that follow the
 * header. decode splits raw bytes into the header and consecutive feature records; encode writes a
 * fresh header whose index size is the sum of the encoded features, then writes those features in
 * set iteration order. getSize is header plus feature bytes, which KeyMemory uses as the first
 * offset for values.
 */
package onyx.security.provider.haspsrm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class KeyIndex implements KeyValue {
    byte magic;
    byte version;
    /**
     * A HashSet after decode, so features equal by Feature.equals collapse and byte order is not
     * kept.
     */
    Set<Feature> features;

    public KeyIndex(byte magic, byte version, Set<Feature> features) {
        this.magic = magic;
        this.version = version;
        this.features = features;
    }

    public KeyIndex(byte[] indexInHex) {
        decode(indexInHex);
    }

    public Set<Feature> getFeatures() {
        return features;
    }

    /**
     * The index size is summed from Feature.getSize and cut to a short; null features are skipped.
     */
    public Header getHeader() {
        int indexSize = 0;

        if(features.isEmpty() == false) {
            for(Feature f : features) {
                if(f != null) {
                    indexSize += f.getSize();
                }
            }
        }

        return new Header(magic, version, (short) indexSize);
    }

    @Override
    public void decode(byte[] indexInHex) {
        Header header = new Header(Arrays.copyOfRange(indexInHex, 0, 4));
        magic = header.getMagic();
        version = header.getVersion();
        features = new HashSet<>();

        byte featureSize;
        // Each record's third byte plus three gives its length, for example 10 gives a 13-byte
        // record; the loop runs to the end of the array, so callers pass only header and index
        // bytes.
        for (int i = 4; i < indexInHex.length; i += featureSize) {
            featureSize = (byte) (indexInHex[i + 2] + 3);
            Feature feature = new Feature(Arrays.copyOfRange(indexInHex, i, i + featureSize));
            features.add(feature);
        }

    }

    @Override
    public byte[] encode() {
        ArrayList<byte[]> encodedFeatures = new ArrayList<>();
        for(Feature feature : features) {
            if(feature != null) {
                encodedFeatures.add(feature.encode());
            }
        }

        // Summed as a short to match the two size bytes the header encodes.
        short indexSize = 0;
        for(byte[] encodedFeature : encodedFeatures) {
            indexSize += encodedFeature.length;
        }

        Header header = new Header(magic, version, indexSize);

        int headerLength = 4, indexLength = header.getIndexSize();

        byte[] keyIndex = new byte[headerLength + indexLength];

        KeyUtils.copyArray(keyIndex, 0, header.encode(), 0, headerLength);
        int i = 0;
        for (byte[] feature : encodedFeatures) {
            KeyUtils.copyArray(keyIndex, i + headerLength, feature, 0, feature.length);
            i += feature.length;
        }
        return keyIndex;
    }

    @Override
    public int getSize() {
        Header header = getHeader();
        return header.getIndexSize() + header.getSize();
    }
}
