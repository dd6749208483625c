/*
 * Encodes and decodes a feature with the same code and byte layout as Feature: a two-byte id, a
 * length byte, then the item encodings. encode and getSize build on encodeItems and the items'
 * sizes. decode splits the header from the item bytes and hands those to decodeItems, which
 * chooses BooleanItem or ByteItem by bit 1 of each leading byte.
 */
package onyx.security.provider.haspsrm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import onyx.security.provider.FeatureDefinition;

public class FeatureJava implements KeyValue
   {
      private FeatureDefinition featureId;
      private Set<Item> items;

      public FeatureJava(FeatureDefinition featureId)
      {
         this.featureId = featureId;
         this.items = new HashSet<Item>();
      }

      public FeatureJava(byte[] data)
      {
         decode(data);
      }

      public void addItem(Item item)
      {
         // Item.equals decides duplicates, and ByteItem's equals ignores its value bytes. The hash
         // depends on the items, so finish adding before storing the object in a HashSet or
         // HashMap.
         if (!items.contains(item))
            items.add(item);
      }

      public Set<Item> getItems()
      {
         return items;
      }

      public int getId()
      {
         // Only the low 16 bits are kept, so -1 becomes 65535.
         return (featureId.getId() & 0xffff);
      }

      @Override
      public int hashCode()
      {
         final int prime = 31;
         int result = 1;
         result = prime * result + featureId.getId();
         result = prime * result + ((items == null) ? 0 : items.hashCode());
         return result;
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
            return true;
         if (obj == null)
            return false;
         if (getClass() != obj.getClass())
            return false;
         FeatureJava other = (FeatureJava) obj;
         // The reference comparison means two distinct definition objects never match.
         if (featureId != other.featureId)
            return false;
         if (items == null)
         {
            if (other.items != null)
               return false;
         }
         else if (!items.equals(other.items))
            return false;
         return true;
      }

      @Override
      public void decode(byte[] data)
      {
         this.featureId = FeatureDefinition.getDefinition(KeyUtils.getShort(Arrays.copyOfRange(data, 0, 2)));
         // Bytes from index 3 to the end become items, and the length byte at index 2 is not
         // consulted.
         this.items = decodeItems(Arrays.copyOfRange(data, 3, data.length));
      }

      @Override
      public byte[] encode()
      {
         byte[] itemData = encodeItems(items);
         byte[] idBytes = KeyUtils.getBytes((short) featureId.getId());
         // One byte holds the item data length.
         byte length = (byte) itemData.length;
         byte[] out = new byte[(idBytes.length + itemData.length + 1)];
         out[0] = idBytes[0];
         out[1] = idBytes[1];
         out[2] = length;
         for (int i = 0; i < itemData.length; i++)
            out[3 + i] = itemData[i];
         return out;
      }

      /**
       * Each boolean item takes one byte and each ByteItem four. For example, a leading 0x10 has
       * bit 1 clear, so four bytes are consumed. A short tail is zero-padded by
       * Arrays.copyOfRange.
       */
      protected static Set<Item> decodeItems(byte[] data)
      {
         Set<Item> items = new HashSet<Item>();
         int pos = 0;
         while (pos < data.length)
         {
            boolean isBooleanItem = (data[pos] & 0x02) == 0x02;
            if (isBooleanItem)
            {
               items.add(new BooleanItem(Arrays.copyOfRange(data, pos, pos + 1)));
               pos += 1;
            }
            else
            {
               items.add(new ByteItem(Arrays.copyOfRange(data, pos, pos + 4)));
               pos += 4;
            }
         }
         return items;
      }

      protected static byte[] encodeItems(Set<Item> items)
      {
         // Relies on getSize matching each item's encoded length. Output order follows HashSet
         // iteration.
         int len = 0;
         for (Item item : items)
         {
            len += item.getSize();
         }
         byte[] out = new byte[len];
         int pos = 0;
         for (Item item : items)
         {
            byte[] encoded = item.encode();
            for (int i = 0; i < encoded.length; i++)
            {
               out[pos + i] = encoded[i];
            }
            pos += encoded.length;
         }
         return out;
      }

      @Override
      public int getSize()
      {
         // Counts the id bytes and the length byte.
         int size = 3;
         for (Item item : items)
            size += item.getSize();
         return size;
      }

      @Override
      public String toString()
      {
         // The label reads "Feature" and item strings are joined with no separator.
         String s = "Feature: " + featureId + ": items ";
         for (Item item : items)
            s += item.toString();
         return s;
      }
   }
