package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import nc.NewsCopier;

/**
 * First screen users see upon installation or when reset.
 */
public final class WelcomeForm extends Form
{
	public ImageItem image;
	public StringItem text;
	
	/*
	 *	Constructor.
	 */
	public WelcomeForm(String title)
	{
		// The fields stay null until build() creates them.
		super(title);
		
		//	Clear fields.
		clearFields();
	}
	
	/**
	 * Build Form and set content of Form fields.
	 *
	 * @param listener CommandListener to be applied to screen Commands.
	 * @return true If screen is was successfully built.
	 */
	public final boolean build(CommandListener listener)
	{
		// Any exception is swallowed and true is still returned, so the form can be left partly
		// filled.
		try
		{
			//	Create fields.
			image = new ImageItem(null, null, Item.LAYOUT_CENTER, "");
			// LAYOUT_2 is needed for MIDP 2 layout directives such as LAYOUT_CENTER to take
			// effect.
			image.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
			
			text = new StringItem(null, null, Item.PLAIN);
			// On platform 2 the text keeps its default layout.
			if (NewsCopier.getPlatform() != 2)
			{
				text.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
			}
			
			//	Append to Form.
			append(image);
			// Blank line between the logo and the text.
			append(new StringItem(null, "\n", Item.PLAIN));
			append(text);
			
			//	Create and apply commands to the Form.
			createCommands(listener);
			
			//	Fill contents.
			image.setImage(NewsCopier.loadImage(NewsCopier.getLogoPath(this)));
			// Only the platform 0 text tells the user to press 'Continue'.
			if (NewsCopier.getPlatform() == 0)
			{
				text.setText("Welcome to Free edition of NewsCopier.\n" +
							 "\nThis RSS newsreader puts the latest headlines, weather, sports, business, and entertainment news right in your hands." +
							 "\n\nYou just need to select what news feeds (Channels) you are interested in.\n\nTo get started, please press 'Continue'.");
			}
			else
			{
				text.setText("Welcome to Free edition of NewsCopier.\n" +
							 "\nThis RSS newsreader puts the latest headlines, weather, sports, business, and entertainment news right in your hands." +
							 "\n\nYou just need to select what news feeds (Channels) you are interested in.");
			}
		}
		catch (Exception e) { }
		
		return true;
	}
	
	/**
	 * Show the Form.
	 */
	public final boolean show()
	{
		NewsCopier.display.setCurrent(this);
		
		return true;
	}
	
	/**
	 * Set all fields to null.
	 */
	private void clearFields()
	{
		image = null;
		text = null;
	}
	
	/**
	 * Create all Form commands.
	 *
	 * @param listener CommandListener to be applied to screen Commands.
	 */
	private void createCommands(CommandListener listener)
	{
		// Platform 0 adds Continue before Exit. Other platforms add Exit first, and platform 1
		// gets no Exit command.
		if (NewsCopier.getPlatform() == 0)
		{
			addCommand(new Command("Continue", "Continue", Command.ITEM, 0));
			addCommand(new Command("Exit", "Exit", Command.EXIT, 0));
		}
		else
		{
			if (NewsCopier.getPlatform() != 1)
			{
				addCommand(new Command("Exit", "Exit", Command.EXIT, 0));
			}
			addCommand(new Command("Continue", "Continue", Command.ITEM, 0));
		}
		
		//	Set the CommandListener.
		setCommandListener(listener);
	}
}
