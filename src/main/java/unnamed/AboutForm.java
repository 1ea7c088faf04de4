/*
 * Builds and shows an About screen. buildUi creates the logo and text items, lays them out
 * according to NewsCopier.getPlatform(), fills in their texts and adds an OK command. show then
 * remembers the screen it replaces and puts the form on the display. OK returns to that screen.
 * When NewsCopier.hasBasicSupport() is true, the link item's default command opens a web address
 * through NewsCopier.instance. buildUi must run before show, or the form appears empty and has no
 * OK command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import nc.NewsCopier;

public final class AboutForm extends Form implements CommandListener,
                                                     ItemCommandListener {
  private ImageItem logo;
  private StringItem titleItem;
  private StringItem versionItem;
  private StringItem copyrightItem;
  private StringItem companyItem;
  private StringItem linkItem;
  /**
   * Holds the screen that was current when show ran. It is null until then, and goBack does
   * nothing while it is null.
   */
  private Displayable returnTo;

  public AboutForm(String title) {
    super(title);
    clearFields();
  }

  public final boolean buildUi() {
    try {
      int logoLayout;
      int textLayout;

      // On platform 2 each item ends its own row through LAYOUT_NEWLINE_AFTER, and the font calls
      // below are skipped. On other platforms items may share a row unless one of the "\n" items
      // separates them.
      if (NewsCopier.getPlatform() == 2) {
        logoLayout = Item.LAYOUT_2
                     | Item.LAYOUT_NEWLINE_AFTER
                     | Item.LAYOUT_CENTER;
        textLayout = Item.LAYOUT_2
                       | Item.LAYOUT_NEWLINE_AFTER
                       | Item.LAYOUT_CENTER;
      } else {
        logoLayout = Item.LAYOUT_2 | Item.LAYOUT_CENTER;
        textLayout = Item.LAYOUT_2 | Item.LAYOUT_CENTER;
      }

      logo = new ImageItem(null, null, ImageItem.LAYOUT_CENTER, "");
      logo.setLayout(logoLayout);

      titleItem = new StringItem(null, null, Item.PLAIN);
      titleItem.setLayout(textLayout);
      if (NewsCopier.getPlatform() != 2) {
        NewsCopier.applyFontStyle(titleItem, true, Font.STYLE_BOLD, false, 0);
      }
      versionItem = new StringItem(null, null, Item.PLAIN);
      versionItem.setLayout(textLayout);
      if (NewsCopier.getPlatform() != 2) {
        NewsCopier.applyFontStyle(versionItem, true, Font.STYLE_ITALIC, true, Font.SIZE_SMALL);
      }

      copyrightItem = new StringItem(null, null, Item.PLAIN);
      copyrightItem.setLayout(textLayout);
      companyItem = new StringItem(null, null, Item.PLAIN);
      companyItem.setLayout(textLayout);

      // With basic support the link is a HYPERLINK item whose default command reaches the Item
      // variant of commandAction. Without it, the same text is plain and nothing opens it.
      if (NewsCopier.hasBasicSupport()) {
        linkItem = new StringItem(null, null, Item.HYPERLINK);
        linkItem.setLayout(textLayout);
        if (NewsCopier.getPlatform() != 2) {
          NewsCopier.applyFontStyle(linkItem, true, Font.STYLE_UNDERLINED, false, 0);
        }
        linkItem.setDefaultCommand(
          new Command("Show Link", "Show this Link", Command.ITEM, 1)
        );
        linkItem.setItemCommandListener(this);
      } else {
        linkItem = new StringItem(null, null, Item.PLAIN);
        linkItem.setLayout(textLayout);
      }

      append(logo);
      if (NewsCopier.getPlatform() != 2)
        append(new StringItem(null, "\n", Item.PLAIN));
      append(titleItem);
      append(versionItem);
      append(new StringItem(null, "\n", Item.PLAIN));
      append(copyrightItem);
      append(companyItem);
      // Platforms 1 and 2 get no blank line before the link.
      if (NewsCopier.getPlatform() != 2
       && NewsCopier.getPlatform() != 1) {
        append(new StringItem(null, "\n", Item.PLAIN));
      }
      append(linkItem);

      addOkCommand();

      // The logo is loaded only after all items are appended, from a path that getLogoPath picks
      // for this form.
      logo.setImage(NewsCopier.loadImage(NewsCopier.getLogoPath(this)));

      // Wide screens get the longer title and link texts.
      if (NewsCopier.isWideScreen(this))
        titleItem.setText("NewsCopier - Free Edition");
      else
        titleItem.setText("NewsCopier");
      versionItem.setText("version 1.1");

      copyrightItem.setText("Copyright \u00a9 2005-2007");
      companyItem.setText("Acme Mobile Ltd.");
      if (NewsCopier.isWideScreen(this)) linkItem.setText("www.acmemobile.example");
      else                               linkItem.setText("acmemobile.example");
    }
    catch (Exception e) {
    }

    // True is returned in every case, including when a step above threw and the form is only
    // partly built.
    return true;
  }

  public final boolean show() {
    returnTo = NewsCopier.display.getCurrent();
    NewsCopier.display.setCurrent(this);
    return true;
  }

  public final void commandAction(Command command, Displayable displayable) {
    String label = command.getLabel();

    if (label.equals("OK"))
      goBack();
  }

  /**
   * Either the short or the long label of the default command opens the link.
   */
  public final void commandAction(Command command, Item item) {
    String label = command.getLabel();

    if (label.equals("Show Link") || label.equals("Show this Link"))
      NewsCopier.instance.openLink("http://www.acmemobile.example");
  }

  private void clearFields() {
    logo = null;
    titleItem = null;
    versionItem = null;
    copyrightItem = null;
    companyItem = null;
    linkItem = null;
    returnTo = null;
  }

  /**
   * The OK command is an EXIT command. The form itself is the listener, so the Displayable variant
   * of commandAction handles it.
   */
  private void addOkCommand() {
    addCommand(new Command("OK", "OK", Command.EXIT, 0));
    setCommandListener(this);
  }

  private void goBack() {
    if (returnTo != null) NewsCopier.display.setCurrent(returnTo);
  }
}
