/*
 * Represents one feature in the byte layout: a two-byte id, a one-byte item length, then the
 * packed encodings of its items. encode writes that layout from the item set and decode rebuilds
 * the id and items from it. decodeItems chooses BooleanItem or ByteItem by each leading byte, and
 * encodeItems concatenates each item's bytes. getSize reports the encoded length and must stay in
 * step with encode.
 */
package onyx.security.provider.haspsrm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import onyx.security.provider.FeatureDefinition;

public class Feature implements KeyValue
   {
      private FeatureDefinition featureId;
      private Set<Item> items;

      public Feature(FeatureDefinition featureId)
      {
         this.featureId = featureId;
         this.items = new HashSet<Item>();
      }

      public Feature(byte[] data)
      {
         decode(data);
      }

      /**
       * Duplicates are judged by Item.equals. ByteItem equality ignores the value bytes, so a
       * second ByteItem with the same id, flag and location is dropped. Adding an item changes
       * hashCode, so add items before putting the feature in a hashed collection.
       */
      public void addItem(Item item)
      {
         if (!items.contains(item))
            items.add(item);
      }

      public Set<Item> getItems()
      {
         return items;
      }

      public int getId()
      {
         // Masks to 16 bits, so an id of -1 reads as 65535.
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
         Feature other = (Feature) obj;
         // Definitions are compared by reference, not with equals.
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
         // Byte 2, the stored length, is skipped, and every byte after it is parsed as items.
         this.featureId = FeatureDefinition.getDefinition(KeyUtils.getShort(Arrays.copyOfRange(data, 0, 2)));
         this.items = decodeItems(Arrays.copyOfRange(data, 3, data.length));
      }

      @Override
      public byte[] encode()
      {
         byte[] itemData = encodeItems(items);
         byte[] idBytes = KeyUtils.getBytes((short) featureId.getId());
         // The item byte count is stored in a single byte, and decode does not read it back.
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
       * Example: {0x17, 0x10, a, b, c} yields a BooleanItem from 0x17 because bit 1 is set, then a
       * ByteItem from the next four bytes. Arrays.copyOfRange pads with zeros if fewer than four
       * bytes remain.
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
         // The buffer is sized from getSize, so each item's getSize must equal its encode()
         // length. HashSet iteration decides the order of items in the output.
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
         // Three header bytes: two for the id and one for the length.
         int size = 3;
         for (Item item : items)
            size += item.getSize();
         return size;
      }

      @Override
      public String toString()
      {
         String s = "Feature: " + featureId + ": items ";
         for (Item item : items)
            s += item.toString();
         return s;
      }
   }
