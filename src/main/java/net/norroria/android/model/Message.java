/*
 * ORMLite entity for a message in the messages table, filled from JSON by Gson except for its
 * folder id.
 */
package net.norroria.android.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "messages")
public class Message {

  /**
   * Folder id value that marks the inbox.
   */
  public static final int FOLDER_INBOX = 1;

  @DatabaseField(id = true)
  public int id;

  /**
   * Transient, so Gson neither reads nor writes it, yet it is still a database column; after
   * parsing it stays 0 until set.
   */
  @DatabaseField
  public transient int folderId;

  @DatabaseField
  public long timestamp;
  
  /**
   * Boxed so the column can hold null when the JSON has no value.
   */
  @DatabaseField
  public Integer messageId;

  @DatabaseField
  public int senderId;

  @DatabaseField
  public String sender;

  @SerializedName("noReply")
  @DatabaseField
  public Boolean noReply;

  @DatabaseField
  public String subject;

  @DatabaseField
  public String body;

}
