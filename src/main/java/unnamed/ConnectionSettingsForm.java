/*
 * Lets the user choose how channels are downloaded and edit the WAP gateway texts. buildUi creates
 * the choice items, the three gateway text fields, the commands and the listeners once. show
 * copies the stored values from NewsCopier.store into them and displays the form. Done saves back
 * to the store and Cancel does not; both return to the screen that was current when show ran. The
 * gateway fields are in the form only while the gateway is selected: setGatewayFieldsVisible
 * inserts or removes them whenever loadSettings or itemStateChanged changes the selection. buildUi
 * must run before show, because loadSettings uses the items it creates.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import nc.NewsCopier;

/**
 * Chooses how channels are downloaded. NewsCopier.store.connectionType holds 0 for direct and 1 for
 * the WAP gateway, and the gateway IP, port and APN are kept in wapGatewayIp, wapGatewayPort and
 * wapGatewayApn.
 */
public final class ConnectionSettingsForm extends Form
                                          implements CommandListener,
                                                     ItemStateListener {
  private StringItem hintItem;
  private ChoiceGroup gatewayChoice;
  private TextField ipField;
  private TextField portField;
  private TextField apnField;
  private ChoiceGroup directChoice;
  private ChoiceGroup wapChoice;

  private Displayable returnTo;
  /**
   * Index where setGatewayFieldsVisible puts the three gateway fields. It is the position of the
   * last line-break item, which those fields push down when they are inserted.
   */
  private int insertIndex;
  private boolean dualMode;

  public ConnectionSettingsForm(String title) {
    super(title);
    clearFields();
  }

  public final boolean buildUi() {
    try {
      hintItem = new StringItem("Download Channels via", null, Item.PLAIN);
      hintItem.setLayout(Item.LAYOUT_2);
      NewsCopier.applyFontStyle(hintItem, true, Font.STYLE_ITALIC, true, Font.SIZE_SMALL);

      // Platform 0 with dualMode uses two single-entry MULTIPLE groups as a pair of toggles. Every
      // other case uses one EXCLUSIVE group, where index 0 is direct and index 1 is the gateway.
      if (NewsCopier.getPlatform() == 0 && dualMode) {
        directChoice = new ChoiceGroup(null, Choice.MULTIPLE);
        directChoice.append("Direct TCP/IP or MDS", null);
        wapChoice = new ChoiceGroup(null, Choice.MULTIPLE);
        wapChoice.append("WAP Gateway", null);
      } else {
        gatewayChoice = new ChoiceGroup(null, Choice.EXCLUSIVE);
        gatewayChoice.append("Direct TCP/IP or MDS", null);
        gatewayChoice.append("WAP Gateway", null);
      }

      // The three fields are created here but are only added to the form by
      // setGatewayFieldsVisible.
      ipField = new TextField("WAP Gateway IP:", null,
                              80, TextField.ANY);
      ipField.setLayout(Item.LAYOUT_2);
      portField = new TextField("WAP Gateway Port:", null, 80, TextField.ANY);
      portField.setLayout(Item.LAYOUT_2);
      apnField = new TextField("WAP Gateway APN:", null,
                               80, TextField.ANY);
      apnField.setLayout(Item.LAYOUT_2);

      append(hintItem);
      append(new StringItem(null, "\n", Item.PLAIN));
      if (NewsCopier.getPlatform() == 0 && dualMode) {
        append(directChoice);
        append(wapChoice);
      } else {
        append(gatewayChoice);
      }
      append(new StringItem(null, "\n", Item.PLAIN));
      // append returns the new item's index. With one group the items are hint 0, break 1, group
      // 2, break 3 and break 4, so insertIndex is 4; with two groups it is 5.
      insertIndex = append(new StringItem(null, "\n", Item.PLAIN));
      setItemStateListener(this);

      // The two layouts add Done and Cancel in opposite orders, and both route them to this form's
      // commandAction.
      addDoneCancel();
    }
    catch (Exception e) {
    }

    return true;
  }

  public final boolean show() {
    returnTo = NewsCopier.display.getCurrent();

    // The fields are reloaded from the store on every show, so text left behind after Cancel is
    // not seen again.
    loadSettings();

    NewsCopier.display.setCurrent(this);
    return true;
  }

  public final void commandAction(Command command, Displayable displayable) {
    String label = command.getLabel();

    if (label.equals("Done")) {
      finishEditing(true);
    }
    else if (label.equals("Cancel")) {
      finishEditing(false);
    }
  }

  public final void itemStateChanged(Item item) {
    if (NewsCopier.getPlatform() == 0 && dualMode) {
      if (item == directChoice) {
        boolean[] results = new boolean[directChoice.size()];

        directChoice.getSelectedFlags(results);
        // The two toggles are kept opposite. Clearing direct checks the gateway and shows its
        // fields; checking direct clears the gateway and hides them.
        if (results[0]) {
          wapChoice.setSelectedIndex(0, false);
          setGatewayFieldsVisible(false);
        }
        else {
          wapChoice.setSelectedIndex(0, true);
          setGatewayFieldsVisible(true);
        }
      }
      else if (item == wapChoice) {
        boolean[] results = new boolean[wapChoice.size()];

        wapChoice.getSelectedFlags(results);
        // Mirror of the case above, driven by the gateway toggle.
        if (results[0]) {
          directChoice.setSelectedIndex(0, false);
          setGatewayFieldsVisible(true);
        }
        else {
          directChoice.setSelectedIndex(0, true);
          setGatewayFieldsVisible(false);
        }
      }
    }
    else {
      if (item == gatewayChoice) {
        switch (gatewayChoice.getSelectedIndex()) {
          case 1:
            setGatewayFieldsVisible(true);
            break;
          case 0:
            setGatewayFieldsVisible(false);
            break;
         }
      }
    }
  }

  private void clearFields() {
    hintItem = null;
    gatewayChoice = null;
    ipField = null;
    portField = null;
    apnField = null;
    directChoice = null;
    wapChoice = null;
    returnTo = null;
    insertIndex = 0;
    dualMode = false;
  }

  private void addDoneCancel() {
    if (NewsCopier.getPlatform() == 0 && dualMode) {
      addCommand(new Command("Done", "Done", Command.SCREEN, 0));
      addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
    } else {
      addCommand(new Command("Cancel", "Cancel", Command.EXIT, 0));
      addCommand(new Command("Done", "Done", Command.SCREEN, 0));
    }

    setCommandListener(this);
  }

  private void finishEditing(boolean save) {
    // Saving happens before leaving. If returnTo is null, the form stays on screen after Done or
    // Cancel.
    if (save) saveSettings();

    if (returnTo != null) NewsCopier.display.setCurrent(returnTo);
  }

  // Connection type 0 is direct TCP/IP, 1 is the WAP gateway
  private void loadSettings() {
    // connectionType 0 means direct. Any other value is shown as the gateway, with its stored
    // texts.
    if (NewsCopier.store.connectionType == 0) {
      if (NewsCopier.getPlatform() == 0 && dualMode) {
        directChoice.setSelectedIndex(0, true);
        wapChoice.setSelectedIndex(0, false);
      }
      else {
        gatewayChoice.setSelectedIndex(0, true);
      }
      // Direct shows empty boxes, so picking the gateway afterwards shows blank fields instead of
      // the stored texts.
      ipField.setString("");
      portField.setString("");
      apnField.setString("");
      setGatewayFieldsVisible(false);
    }
    else {
      if (NewsCopier.getPlatform() == 0 && dualMode) {
        directChoice.setSelectedIndex(0, false);
        wapChoice.setSelectedIndex(0, true);
      }
      else {
        gatewayChoice.setSelectedIndex(1, true);
      }
      ipField.setString(NewsCopier.store.wapGatewayIp);
      portField.setString(NewsCopier.store.wapGatewayPort);
      apnField.setString(NewsCopier.store.wapGatewayApn);
      setGatewayFieldsVisible(true);
    }
  }

  /**
   * Gateway texts are written only when the gateway is chosen. Saving direct keeps the old texts
   * in the store and changes only connectionType.
   */
  private void saveSettings() {
    if (NewsCopier.getPlatform() == 0 && dualMode) {
      if (directChoice.getSelectedIndex() == 0)
        NewsCopier.store.connectionType = 0;
      else {
        NewsCopier.store.connectionType = 1;
        NewsCopier.store.wapGatewayIp = ipField.getString();
        NewsCopier.store.wapGatewayPort = portField.getString();
        NewsCopier.store.wapGatewayApn = apnField.getString();
      }
    }
    else {
      if (gatewayChoice.getSelectedIndex() == 0)
        NewsCopier.store.connectionType = 0;
      else {
        NewsCopier.store.connectionType = 1;

        NewsCopier.store.wapGatewayIp = ipField.getString();
        NewsCopier.store.wapGatewayPort = portField.getString();
        NewsCopier.store.wapGatewayApn = apnField.getString();
      }
    }
  }

  /**
   * Inserts the three fields at insertIndex, or deletes them from there. Nothing changes when they
   * are already shown or hidden, as when the form is first shown with the direct connection.
   * Exceptions from insert and delete are swallowed.
   */
  private void setGatewayFieldsVisible(boolean visible) {
    int index = insertIndex;

    // The fields are shown while the IP field stands at insertIndex
    if (visible == (index < size() && get(index) == ipField)) return;

    try {
      if (visible) {
        // With insertIndex 4, the IP, port and APN fields land at 4, 5 and 6, and the line-break
        // item moves to 7.
        insert(index++, ipField);
        insert(index++, portField);
        insert(index, apnField);
      }
      else {
        // Each delete shifts the next item down to the same index, so three deletes at insertIndex
        // remove IP, port and APN in turn.
        delete(index);
        delete(index);
        delete(index);
      }
    }
    catch (Exception e) {
    }
  }
}
