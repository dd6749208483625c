package onyx.security.provider.haspsrm;

import java.util.Arrays;

import onyx.security.provider.ItemDefinitions$ItemId;

/**
 * A four-byte item: a header byte with the id in bits 2 and up, bit 1 clear and bit 0 as the
 * encrypted flag, followed by three bytes of encoded MemoryLocation.
 */
public class ByteItem extends Item
   {
      private boolean encrypted;
      private MemoryLocation location;
      private byte[] value;

      /**
       * Constructs an item using the specified encryption flag and MemoryLocation values.
       * @param id ItemDefinitions$ItemId
       * @param encrypted True if the item is encrypted, false if not
       * @param location MemoryLocation object
       * @param value The value relating to the MemoryLocation
       */
      public ByteItem(ItemDefinitions$ItemId id, boolean encrypted, MemoryLocation location, byte[] value)
      {
         super(id);
         this.location = location;
         this.encrypted = encrypted;
         this.value = value;
      }

      /**
       * Constructs an item containing the given value. Memory location will implicitly be set to dataSize = value.length, offset = 0.
       * @param id ItemDefinitions$ItemId
       * @param encrypted True if the item is encrypted, false if not
       * @param value The value relating to the MemoryLocation
       */
      public ByteItem(ItemDefinitions$ItemId id, boolean encrypted, byte[] value)
      {
         super(id);
         this.encrypted = encrypted;
         this.value = value;
         // Throws NullPointerException when value is null.
         location = new MemoryLocation(value.length, 0);
      }

      /**
       * Constructs an item using the specified byte array data.
       * @param data The byte array containing encoded data
       */
      public ByteItem(byte[] data)
      {
         decode(data);
      }

      /**
       * Retrieves the memory location relating to this item.
       * @return MemoryLocation object
       */
      public MemoryLocation getLocation()
      {
         return location;
      }

      protected void setLocation(MemoryLocation location)
      {
         this.location = location;
      }
      
      protected void setValue(byte[] value)
      {
         // A single-byte value is stored in the location offset itself, so it survives encoding,
         // which writes only the location and not the value.
         if (value.length == 1)
            location = new MemoryLocation(1, value[0]);     
         this.value = value;
      }

      /**
       * Retrieves the value relating to this item. If a MemoryLocation is found requesting a single byte of data,
       * a byte array is built using the value of MemoryLocation.getOffset. Only for values of 1 byte are
       * the offset values considered. In all other instances the original byte array is returned.
       * @return A byte array containing the encoded data for this item
       */
      public byte[] getValue()
      {
         // For one-byte locations the offset is the value, so decoded items return it even though
         // the value field stays null after decode.
         if (location != null && location.getDataSize() == 1)
            return new byte[] { (byte) location.getOffset() };
         return value;
      }

      /**
       * Boolean referring to whether the contents of this item are encrypted.
       * @return True if the item is encrypted, false if not
       */
      public boolean getEncrypted()
      {
         return encrypted;
      }

      /**
       * Builds the encoded byte representation of this item.
       * @return A byte[] containing the encoded data
       */
      @Override
      public byte[] encode()
      {
         byte value = (byte) (this.getId() << 2);
         if (getEncrypted())
            value = (byte) (value | 0x01);
         byte[] locationValue = getLocation().encode();
         // Only the first three bytes of the location encoding are written, which matches the
         // three bytes decode reads back.
         return new byte[] { value, locationValue[0], locationValue[1], locationValue[2] };
      }

      /**
       * Decodes a byte array into this item.
       * @param data Data to decode
       */
      @Override
      public void decode(byte[] data)
      {
         // Bytes with the boolean marker bit set are ignored, leaving location null; toString
         // would then throw.
         if ((data[0] & 0x02) == 0x00)
         {
            setId((data[0] & 0xff) >> 2);
            this.encrypted = (data[0] & 0x01) == 0x01;
            // Throws ArrayIndexOutOfBoundsException if data is shorter than four bytes.
            this.location = new MemoryLocation(Arrays.copyOfRange(data, 1, 4));
         }
      }

      @Override
      public int hashCode()
      {
         final int prime = 31;
         // The value bytes are left out of hashCode and equals; two items differ only through id,
         // flag and location.
         int result = super.hashCode();
         result = prime * result + (encrypted ? 1231 : 1237);
         result = prime * result + ((location == null) ? 0 : location.hashCode());
         return result;
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
            return true;
         if (!super.equals(obj))
            return false;
         if (getClass() != obj.getClass())
            return false;
         ByteItem other = (ByteItem) obj;
         if (encrypted != other.encrypted)
            return false;
         if (location == null)
         {
            if (other.location != null)
               return false;
         }
         else if (!location.equals(other.location))
            return false;
         return true;
      }

      public String toString()
      {
         return "ByteItem[id: " + this.getId() + ", encrypted: " + encrypted + ", " + location.toString() + getValueString() + "]";
      }

      private String getValueString()
      {
         if (value == null)
            return "";
         StringBuffer s = new StringBuffer(", value: [");
         for (int i = 0; i < value.length; i++)
         {
            s.append(value[i] & 0xff);
            if (i != (value.length - 1))
               s.append(", ");
         }
         return s.toString();
      }

      @Override
      public int getSize()
      {
         return 4;
      }
   }
