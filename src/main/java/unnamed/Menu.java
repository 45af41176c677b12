/*
 * Reads a named menu from a stream into parallel arrays, one slot per item, and can build a copy
 * with one item removed. Index i in the label, action, help and data arrays always describes the
 * same item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Menu {
	
	public String[] itemLabels;
	
	public byte[][] itemData;
	
	public String[] itemActions;
	
	public String[] itemHelp;
	
	public Command[] itemCommands;
	
	public String menuName;

	/**
	 * Stream layout: menu name, item count, then for each item its label, action and help as UTF
	 * strings and a length-prefixed byte block; itemCommands is only allocated here, so its slots
	 * stay null until filled elsewhere.
	 */
	public final void readFrom(DataInputStream dis) throws IOException {
		menuName = dis.readUTF();
		int itemCount = dis.readInt();
		itemLabels = new String[itemCount];
		itemActions = new String[itemCount];
		itemHelp = new String[itemCount];		
		itemData = new byte[itemCount][];
                itemCommands = new Command[itemCount];
		for(int i = 0; i < itemLabels.length; i++) {
			itemLabels[i] = dis.readUTF();
			itemActions[i] = dis.readUTF();
			itemHelp[i] = dis.readUTF();
			itemData[i] = new byte[dis.readInt()];
			dis.readFully(itemData[i]);
		}
	}

	/**
	 * Each array is copied skipping the given position, with gap as the write cursor; the index
	 * must lie within the arrays, or the last copy overruns the shorter target.
	 */
	public final Menu withoutItem(int index) {
		Menu menu = new Menu();
                // The command array is shared as is, keeping its original length and order rather
                // than being shortened.
                menu.itemCommands = this.itemCommands;
		menu.itemData = new byte[itemData.length - 1][];
		for(int gap = 0, j = 0; j < itemData.length; j++) {
			if(j != index) {
				menu.itemData[gap++] = itemData[j];
			}
		}
		menu.itemHelp = new String[itemHelp.length - 1];
		for(int gap = 0, j = 0; j < itemHelp.length; j++) {
			if(j != index) {
				menu.itemHelp[gap++] = itemHelp[j];
			}
		}
		menu.itemLabels = new String[itemLabels.length - 1];
		for(int gap = 0, j = 0; j < itemLabels.length; j++) {
			if(j != index) {
				menu.itemLabels[gap++] = itemLabels[j];
			}
		}
		menu.itemActions = new String[itemActions.length - 1];
		for(int gap = 0, j = 0; j < itemActions.length; j++) {
			if(j != index) {
				menu.itemActions[gap++] = itemActions[j];
			}
		}
                menu.menuName = this.menuName;
		return menu;
	}
	
}
