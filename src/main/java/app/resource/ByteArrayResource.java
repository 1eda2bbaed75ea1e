/*
 * Wraps a byte array as a Glide resource, reporting its length as the size in bytes.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        // A null array throws NullPointerException here.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        // Returns the same array each time, not a copy.
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public void recycle() {
        // Nothing to clean up
    }
}
