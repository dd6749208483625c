/*
 * Accumulates bytes in a growable array with a write index: each add overload appends at the index
 * after grow makes room, and getBytes or toString read back only the bytes written. clear only
 * resets the index, so the capacity is kept. shrink can replace the array only when no bytes are
 * held, that is after clear or before any write.
 */
package onyx.core.util;

public class ByteString {

    private byte[] buffer;
    /**
     * Count of bytes written and the position of the next write; the capacity is buffer.length.
     */
    private int index = 0;

    public ByteString(int length){
        buffer = new byte[length];
    }

    public byte[] getBytes(){
        // Copies only the written prefix, so later adds do not change the returned array.
        byte[]ret = new byte[index];
        System.arraycopy(buffer, 0, ret, 0, index);
        return ret;
    }

    public ByteString(byte[] firstBytes){
        if(firstBytes.length==0){
            buffer = new byte[8];
            return;
        }
        buffer = new byte[firstBytes.length];
        // grow asks for strictly more room than this exact-size array has, so this first add
        // already doubles it: 4 bytes give an 8-byte buffer.
        add(firstBytes);
    }

    public ByteString(String str){
        if(str.length() < 1){
            buffer = new byte[8];
            return;
        }
        buffer = new byte[str.length()];
        add(str);
    }

    public ByteString(byte firstByte){
        buffer = new byte[1];
        add(firstByte);
    }

    public ByteString add(byte[] bytes){
        grow(bytes.length);
        System.arraycopy(bytes, 0, buffer, index, bytes.length);
        index += bytes.length;
        return this;
    }

    /**
     * This adds part of a byte array to the end of this byte string.
     * @param bytes - the bytes to add
     * @param start - the index to start at
     * @param stop - the number of bytes to add
     * @return 'this' if successful, otherwise null
     */
    public ByteString add(byte[] bytes, int start, int stop){
        if(start+stop > bytes.length)
            return null;
        grow(stop);
        System.arraycopy(bytes,start,buffer,index,stop);
        index += stop;
        return this;
    }

    public ByteString add(String str){
        // Encodes with the platform default charset, the same one toString decodes with.
        byte[]bytes = str.getBytes();
        grow(bytes.length);
        System.arraycopy(bytes, 0, buffer, index, bytes.length);
        index += bytes.length;
        return this;
    }

    public ByteString add(int i){
        return add((byte)i);
    }

    public ByteString add(byte b){
        grow(1);
        buffer[index] = b;
        index++;
        return this;
    }

    public ByteString add(char c){

        // Writes the high byte first, then the low byte: 'A' (0x0041) appends 0x00, then 0x41.
        byte b1 = (byte)c;
        int i = c>>> 8;
        byte b2 = (byte)i;

        add(b2);
        add(b1);

        return this;
    }

    public ByteString add(ByteString bytes){
        for(int i =0; i < bytes.length(); i++){
            add(bytes.get(i));
        }
        return this;
    }

    public byte get(int i){
        // Reads the array directly, so an index from length() up to getSize() returns bytes left
        // from before clear, or zero, without throwing.
        return buffer[i];
    }

    public void clear(){
        index = 0;
    }

    public boolean shrink(int length){
        // Refuses while bytes are held, so written data is never dropped; call clear first.
        if(index > 0)
            return false;
        buffer = new byte[length];
        return true;
    }

    public int length(){
        return index;
    }

    public int getSize(){
        return buffer.length;
    }

    // enlarges the buffer in steps of its current length until 'length' more bytes fit
    private void grow(int length){
        // Example: an empty 1-byte buffer taking 2 bytes fails 0+2 < 1, so size starts at 2, is
        // below 1+2, and steps to 3.
        if(index + length < buffer.length)
            return;
        // Growth is a multiple of the current length; a zero-length buffer grows one byte at a step.
        // The empty-input constructors start with 8 bytes.
        int size = buffer.length * 2;
        while(size < buffer.length + length)
            size+=Math.max(buffer.length, 1);
        byte[]newBuffer = new byte[size];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        buffer = newBuffer;
    }

    public static void main(String[] args){
        // In this demo getSize prints the capacity and length prints the written count.
        ByteString b = new ByteString(1);

        b.add("12");

        b.add((byte)-127);

        byte[]a = {1,2,3,4,5};

        b.add(a);

        b.add("abcdefghijklmnopqrstuvwxyz1234567890-+~!@#$%^&*()_+");

        System.out.println(new String(b.getBytes()));
        System.out.println("Number Elements: " + b.getSize());
        System.out.println("Array Size: " + b.length());

        b.clear();

        b.shrink(1);
        System.out.println("After Shrink Size: " +b.length());

        b.add("firstAdd");
        b.add((byte)27);
        b.add("poiuytrerqasdfgghhjkl;'/.,mnbvcz`1234567890-=");

        System.out.println(new String(b.getBytes()));
        System.out.println("Number Elements: " + b.getSize());
        System.out.println("Array Size: " + b.length());

        b.clear();

        b.shrink(1);
        System.out.println("After Shrink Size: " +b.length());

        // Appends three bytes starting at offset 1, that is 2, 3 and 4.
        b.add(a, 1, 3);

        System.out.println(new String(b.getBytes()));

    }

    public String toString(){
        return new String(buffer, 0, index);
    }
}
