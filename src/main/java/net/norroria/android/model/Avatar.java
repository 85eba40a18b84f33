/*
 * ORMLite entity that stores one avatar image per user in the avatars table, keyed by user id,
 * with a timestamp.
 */
package net.norroria.android.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "avatars")
public class Avatar {
  
  @DatabaseField(id = true)
  public int userId;
  
  /**
   * The image bytes are kept as a single blob column.
   */
  @DatabaseField(dataType = DataType.BYTE_ARRAY)
  public byte[] image;
  
  @DatabaseField
  public long timestamp;

}
