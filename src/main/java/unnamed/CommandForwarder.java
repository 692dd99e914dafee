/*
 * Lets an item's commands reach a handler that expects screen commands: each command fired on an
 * item goes to the handler with the Displayable given at construction, and the item itself is not
 * passed on.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import braveRen.BraveRenHandler;

public final class CommandForwarder implements ItemCommandListener
{
  private Displayable displayable;
  private BraveRenHandler handler;

  
  public CommandForwarder(Displayable displayable, BraveRenHandler handler)
  {
    this.displayable = displayable;
    this.handler = handler;
  }
  
  
  public final void commandAction(Command command, Item item)
  {
    handler.commandAction(command, displayable);
  }//commandAction()
  
}//class CommandForwarder
