/*
 * Packs an item id and a boolean flag into one byte and reads it back: bits 7 to 2 carry the id,
 * bit 1 set marks the byte as a boolean item, and bit 0 holds the value. Feature.decodeItems tests
 * bit 1 to choose between this one-byte item and a four-byte ByteItem.
 */
package onyx.security.provider.haspsrm;

import onyx.security.provider.ItemDefinitions$ItemId;

public class BooleanItem extends Item
   {
      private boolean value;

      public BooleanItem(ItemDefinitions$ItemId id, boolean value)
      {
         super(id);
         this.value = value;
      }

      public BooleanItem(byte[] data)
      {
         decode(data);
      }

      public boolean getValue()
      {
         return value;
      }

      /**
       * Builds the encoded byte representation of this item.
       * @return A byte[] containing the encoded data
       */
      @Override
      public byte[] encode()
      {
         // Example: id 5 with value true gives 5 << 2 = 0x14, then 0x16 with the marker bit, then
         // 0x17. Ids above 63 lose their high bits in the byte cast.
         byte value = (byte) (this.getId() << 2);
         value = (byte) (value | 0x02);
         if (getValue())
            value = (byte) (value | 0x01);
         return new byte[] { value };
      }

      /**
       * Decodes a byte array into this item.
       * @param data Data to decode
       */
      @Override
      public void decode(byte[] data)
      {
         // A byte with bit 1 clear is ignored, which leaves the id and value unset. Masking with
         // 0xff before the shift makes 0xFF decode to id 63 rather than -1.
         if ((data[0] & 0x02) == 0x02)
         {
            setId((data[0] & 0xff) >> 2);
            this.value = (data[0] & 0x01) == 0x01;
         }
      }

      @Override
      public int hashCode()
      {
         final int prime = 31;
         int result = super.hashCode();
         // 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
         result = prime * result + (value ? 1231 : 1237);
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
         BooleanItem other = (BooleanItem) obj;
         if (value != other.value)
            return false;
         return true;
      }

      public String toString()
      {
         return "BooleanItem[id: " + this.getId() + ", value: " + value + "]";
      }

      @Override
      public int getSize()
      {
         // This must match the length of encode(), because Feature.encodeItems sizes its output
         // buffer from getSize.
         return 1;
      }
   }
