package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ContactSearchListener implements ItemStateListener {

  private ChoiceGroup   resultList;
  private ChoiceGroup   modeGroup;
  private TextField     queryField;
  private Hashtable     nameMap;
  private Vector        idVector;
  private Displayable   screen;
  private Command       selectCommand;
  private CommandListener listener;
  private int[]            indexMap;

  public ContactSearchListener(Hashtable nameMap, Vector idVector,
                               TextField queryField, ChoiceGroup resultList,
                               Displayable gd, Command cmd,
                               CommandListener listener,
                               int[] indexMap, ChoiceGroup modeGroup) {
    this.resultList   = resultList;
    this.queryField   = queryField;
    this.nameMap      = nameMap;
    this.idVector     = idVector;
    this.screen       = gd;
    this.selectCommand= cmd;
    this.listener     = listener;
    this.indexMap     = indexMap;
    this.modeGroup    = modeGroup;
  }

  public final void itemStateChanged(Item item) {
    if (item == queryField || item == modeGroup) {
      // search for the key
      int mode = this.modeGroup.getSelectedIndex();
      String query = this.queryField.getString().toUpperCase();
      int maxSize = idVector.capacity();
      this.resultList.deleteAll();
      // limit it to 20 results
      int count = 0;
      for (int i = 0; i < maxSize; i++) {
        if (count == 20) break;
        Object id = idVector.elementAt(i);
        String name = (String) nameMap.get(id);
        switch (mode) {
          case 0:
            if (name.toUpperCase().startsWith(query)) {
              this.resultList.append(name, null);
              indexMap[count++] = i;
            }
          break;
          case 1:
            if (name.toUpperCase().indexOf(query) != -1){
              this.resultList.append(name, null);
              indexMap[count++] = i;
            }
          break;
          case 2:
            if (name.toUpperCase().endsWith(query)) {
              this.resultList.append(name, null);
              indexMap[count++] = i;
            }
        }
      }
      StringItem stringItem = (StringItem) ((Form) screen).get(8);
      stringItem.setText((count + " of " + maxSize + " displayed."));

    }
    else if (item == resultList) {
      // notify the listener of the selection
      listener.commandAction(selectCommand, screen);
    }
  }
}
