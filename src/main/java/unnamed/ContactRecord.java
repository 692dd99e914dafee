package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This is a data structure of phone contacts. We map contact attributes like
 * name, phone numbers, email, etc using indexes of supported properties of
 * the phone address book. It defines its own byte parcellation format
 * independent of the address book implementation of the vendor. Implements
 * machinery to construct PLX data files.
 */

public final class ContactRecord extends AbstractTable {

  //--
  // Contact properties IDs.
  //--
  public static final short[] fieldIds = new short[] { // also contact field number
    17, 19, 33, 31, 30, 15, 62, 63, 64, 1601,          // index 0
    1095, 72, 66, 11, 69, 70, 67, 261, 262, 263,        // index 10
    20, 21, 22, 1559, 1052, 29, 24, 54, 26, 27,         // index 20
    25, 304, 305, 306, 39, 40, 41, 1578, 1070, 47,      // index 30
    43, 45, 44                                          // index 40
  };

  // Field labels
  public static final String[] fieldLabels = new String[] {
    "Display Name",       // index 0
    "first: ",
    "middle: ",
    "last: ",
    "",
    "",
    "",
    "",
    "",
    "",

    "",                   // index 10
    "",
    "",
    "mb: ",
    "ph: ",
    "ph: ",
    "fx: ",
    "",
    "",
    "",

    "",                   // index 20
    "",
    "",
    "",
    "",
    "",
    "",
    "mb: ",
    "ph: ",
    "ph: ",

    "fx: ",               // index 30
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",

    "",                   // index 40
    "ph: ",
    "fx: "
  };

  // Scheme fields
  public static final String[] fieldSchemes = new String[] {
    null,                 // index 0
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,

    null,                 // index 10
    null,
    null,
    "tel:",
    "tel:",
    "tel:",
    null,
    null,
    null,
    null,

    null,                 // index 20
    null,
    null,
    null,
    null,
    null,
    null,
    "tel:",
    "tel:",
    "tel:",

    null,                 // index 30
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,
    null,

    null,                 // index 40
    "tel:",
    null
  };

  public static final int fieldCount = fieldLabels.length;

  public ContactRecord(int displayStyle) {
    super(displayStyle);
  }

  //--
  // Private methods
  //--

  private void setValueAt(int index, String value) throws ProgramException {
    if (index < 0 || index > fieldCount)
      throw new ProgramException(13000, (short) 121);
    names[index] = value;
  }

  private String getValueAt(int index) throws ProgramException {
    if (index < 0 || index > fieldCount)
      throw new ProgramException(13001, (short) 121);
    return names[index];
  }

  //--
  // public methods
  //--

  // helper
  public final void setValue(int id, String value) throws ProgramException {
    setValueAt(this.getCount(id), value);
  }

  // helper
  public final String getValue(int id) throws ProgramException {
    return getValueAt(this.getCount(id));
  }

  public final void reset() {
    index = -1;
    names = null;
    names = new String[ContactRecord.fieldCount];
    for (int i = 0; i < ContactRecord.fieldCount; i++) 
      names[i] = "";
  }

  private void buildDisplayName(int type) throws ProgramException {
    // Display Name -- item index 0
    int index = this.getCount(17);
    if (names[index] == null) names[index] = new String();
    names[index].trim();

    String str = null;

    // build the name using first, middle and last
    String first  = names[this.getCount(19)].trim();
    String middle = names[this.getCount(33)].trim();
    String last   = names[this.getCount(31)].trim();

    switch (type) {
      // Display Name ==> First, Last
      case 0:
        if (middle.length() == 0) str = first + " " + last;
        else str = first + " " + middle + " " + last;
      break;
      // Display Name ==> Last, First
      case 1:
        str = last + ", " + first + " " + middle;
        if (str.startsWith(", ")) str = str.substring(2);
      break;
      default:
        throw new ProgramException(13003, (short) 120);
    }
    str = str.trim();
    int offset = 4;
    while (str.length() == 0 && offset < ContactRecord.fieldCount)
      str = names[offset++].trim();
    if (str.length() == 0) str = "n/a";
    names[index] = str;
  }

  /**
   * This method constructs a byte array.
   * @return byte[] - the byte array that can be used in OutputStream
   * @throws ProgramException if bytes cannot be converted
   */

  public final byte[] getBytes() throws ProgramException {
    if (!isSet())
      throw new ProgramException(13004, (short) 124);
    // build display name
    buildDisplayName(displayStyle);
    ByteArrayOutputStream output = new ByteArrayOutputStream(128);
    // write PLX magic value
    try {
      output.write("PLX".getBytes());
      // write record index value
      this.writeInt(index, output);
      // write field size
      this.writeShort((short) ContactRecord.fieldCount, output);
      // write all field values
      for (int i = 0; i < ContactRecord.fieldCount; i++) {
        byte[] value = names[i].getBytes();
        short len = (short) value.length;
        this.writeShort(len, output);
        output.write(value);
      }
    }
    catch(IOException ie) {
      throw new ProgramException(13005, (short) 122, ie);
    }
    return output.toByteArray();
  }

  /**
   * This method sets values of this object with the byte array passed
   * as a parameter.
   * @param bytes - the byte array that can be used in OutputStream
   * @throws ProgramException if object cannot be built
   */

  public final void setBytes(byte[] bytes) throws ProgramException {
    // reset and start with a fresh set of names
    this.reset();
    // build the input stream
    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    // check the magic value
    String plx = "PLX";
    byte[] magic = new byte[plx.getBytes().length];
    try {
      input.read(magic);
      plx = new String(magic);
      if (!plx.equals("PLX"))
        throw new ProgramException(13006, (short) 123);
      // read and set record index value
      index = this.readInt(input);
      // read field size which is total fields in the vector
      short fieldSize = this.readShort(input);
      // check if fieldSize matches out settings
      if (fieldSize != ContactRecord.fieldCount)
        throw new ProgramException(13007, (short) 123);
      // read all field values
      for (int i = 0; i < ContactRecord.fieldCount; i++) {
        short len = this.readShort(input);
        if (len > 0) {
          byte[] value = new byte[len];
          int read = input.read(value);
          if (read != len)
            throw new ProgramException(13008, (short) 123);
          names[i] = new String(value);
        }
        else names[i] = "";
      }
      // Display Name
      this.buildDisplayName(displayStyle);
    }
    catch (IOException e) {
      throw new ProgramException(13009, (short) 122, e);
    }
  }

  //--
  // write/readXXX write/read little-endian 16 and 32 bit integers.
  //--

  private static void writeShort(short value, ByteArrayOutputStream output)
                                                         throws IOException {
    byte[] bytes = new byte[2];
    bytes[0] = (byte) (value & 0xff);
    bytes[1] = (byte) ((value >>>= 8) & 0xff);
    output.write(bytes, 0, 2);
  }

  private static void writeInt(int value, ByteArrayOutputStream output)
                                                         throws IOException {
    byte[] bytes = new byte[4];
    bytes[0] = (byte) (value & 0xff);
    bytes[1] = (byte) ((value >>>= 8) & 0xff);
    bytes[2] = (byte) ((value >>>= 8) & 0xff);
    bytes[3] = (byte) ((value >>>= 8) & 0xff);
    output.write(bytes, 0, 4);
  }

  private static short readShort(ByteArrayInputStream input) throws IOException{
    byte[] bytes = new byte[2];
    input.read(bytes, 0, 2);
    return (short) ((short) (bytes[0] & 0xff) |
                    (short) ((short) (bytes[1] & 0xff) << 8));
  }

  private static int readInt(ByteArrayInputStream input) throws IOException{
    byte[] bytes = new byte[4];
    input.read(bytes, 0, 4);
    return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 |
                  (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
  }

  /**
   * This method is a helper one to index fields with index values.
   */

  public final int getCount(int id) throws ProgramException {
    int count = -1;
    for (int i = 0; i < ContactRecord.fieldIds.length; i++) {
      if ((ContactRecord.fieldIds[i] & 0xff) == id) {
        count = i;
        break;
      }
    }
    if (count == -1) throw new ProgramException(13010, (short) 121);
    return count;
  }

}
