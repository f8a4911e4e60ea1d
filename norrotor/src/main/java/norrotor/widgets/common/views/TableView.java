package norrotor.widgets.common.views;

import norrotor.widgets.Utils;
import norrotor.widgets.common.GridLayoutFactory;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * This class is useful for displaying a table with check-boxes, combo boxes, and text labels at each row.
 */
public class TableView extends Composite {
	private Color bgColor = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	private LinkedList<Item> itemList = new LinkedList<Item>();
	private LinkedList<SelectedEvent> selectedEventList = new LinkedList<SelectedEvent>(); 
	private ILabelProvider labelProvider;
	private IControlProvider controlProvider;
	private IEnabledProvider enabledProvider;
	private int cols;
	/**
	 * This stays null until setDefaultItems is called, so createItems(int) needs that call first.
	 */
	private EItem[] defaultTypes;
	private boolean[] grabHorizontal;
	
	/**
	 * Selection event used by a table.
	 */
	public interface SelectedEvent {
		
		/**
		 * This event method is called when selection is made
		 * @param item The selected item
		 * @param row The row index at the selection 
		 * @param column The column index at the selection
		 */
		void handleEvent(Item item, int row, int column);
	}
	
	/**
	 * This is a helper class that represents a row item in a table view.
	 */
	public class Item {
		protected Control [] controls;
		protected EItem [] items;
		protected int row;
		
		/**
		 * Constructor    
		 * @param row  The row index
		 * @param items The column items
		 */
		protected Item(int row, EItem ... items) {
			// Each row needs exactly one type per column, otherwise cells would shift between rows
			// of the grid.
			if (items.length != cols)
				throw new RuntimeException("Wrong number of items.");
			this.items = items;
			this.row = row;
			controls = new Control[items.length];
			for (int i = 0; i < cols; i++) {
				Control widget = null;
				switch (items[i]) {
				case NONE:
					widget = new Label(TableView.this, SWT.NONE);
					break;
				case CONTROL:
					// The control provider is read only here, so setting one later does not
					// replace the controls of existing rows.
					if (controlProvider != null)
						widget = controlProvider.createInstance(row, i);
					else 
						widget = new Label(TableView.this, SWT.NONE);
					// Without a label provider the cell stays empty until setLabelProvider.
					if (labelProvider != null)
						labelProviderChanged(i, widget);
					break;
				case LABEL:
					widget = new Label(TableView.this, SWT.NONE);
					if (labelProvider != null)
						labelProviderChanged(i, (Label)widget);
					break;
				case CHECK_BUTTON:
					widget = new Button(TableView.this, SWT.CHECK);
					if (labelProvider != null)
						labelProviderChanged(i, (Button)widget);
					break;
				}
				widget.setBackground(bgColor);
				widget.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				final int column = i;
				// MouseUp is used for every cell type, so labels and custom controls also report
				// clicks with their column.
				widget.addListener(SWT.MouseUp, new Listener() {
					@Override
					public void handleEvent(Event event) {
						sendSelectedEvent(Item.this, column);
					}
				});
				Utils.disableFocus(widget);
				controls[i] = widget;
			}
			
			// The table-wide fill settings are applied so new rows match existing ones.
			setFill(grabHorizontal);
		}
		
		/**
		 * Changes the layout data of a table item.
		 * @param grabHorizontal Grab horizontal space for each widget.
		 */
		public void setFill(boolean ... grabHorizontal) {
			if (items.length != cols)
				throw new RuntimeException("Wrong number of items.");
			// Each flag is passed as grabExcessHorizontalSpace, so a true column takes extra
			// width. Labels are centred vertically, while other cells fill their cell.
			for (int i = 0; i < cols; i++) {
				switch (items[i]) {
				case LABEL:
					 controls[i].setLayoutData(new GridData(GridData.FILL, SWT.CENTER, grabHorizontal[i], false));
					 break;
				default:
					controls[i].setLayoutData(new GridData(GridData.FILL, GridData.FILL, grabHorizontal[i], false));
					break;
				}
			}
		}
		
		/**
		 * Disposes this item 
		 */
		public void dispose() {
			// This only disposes the controls; the item stays in the table's list until clear().
			for (Control c : controls)
				c.dispose();
		}

		/** 
		 * Returns the row items 
		 * @return The model items  
		 */
		public EItem[] getItemTypes() {
			return items;
		}
		
		/**
		 * Returns the row index of this item.
		 * @return The row
		 */
		public int getRow() {
			return row;
		}

		/** 
		 * Returns the controls 
		 * @return The controls  
		 */
		public Control [] getControls() {
			return controls;
		}
		
		/**
		 * Called by the table.
		 */
		protected void labelProviderChanged() {
			// Without a label provider nothing is refreshed, so an enabled provider alone has no
			// effect. NONE cells are never updated.
			if (labelProvider != null)
				for (int i = 0; i < cols; i++) {
					switch (items[i]) {
					case CONTROL:
						labelProviderChanged(i, controls[i]);
						break;
					case LABEL:
						labelProviderChanged(i, (Label)controls[i]);
						break;
					case CHECK_BUTTON:
						labelProviderChanged(i, (Button)controls[i]);
						break;
					}
				}
		}
		
		private void labelProviderChanged(int col, Control widget) {
			String toolTip = labelProvider.getToolTip(row, col);
			// A null tool tip keeps the previous one rather than clearing it.
			if (toolTip != null)
				widget.setToolTipText(toolTip);
			if (enabledProvider != null)
				widget.setEnabled(enabledProvider.getEnabled(row, col));
		}
		
		private void labelProviderChanged(int col, Label label) {
			String text = labelProvider.getText(row, col);
			if (text != null)
				label.setText(text);
			labelProviderChanged(col, (Control)label);
		}

		private void labelProviderChanged(int col, Button button) {
			String text = labelProvider.getText(row, col);
			if (text != null)
				button.setText(text);
			// The check state is always overwritten from the provider, even when the text is null.
			button.setSelection(labelProvider.getBoolValue(row, col));
			labelProviderChanged(col, (Control)button);
		}
	}
	
	/**
	 * Constructor
	 * @param parent The parent composite
	 * @param style The style flag
	 * @param cols The number of columns
	 */
	public TableView(Composite parent, int style, int cols) {
		super(parent, style);
		setBackground(bgColor);
		GridLayoutFactory.fillDefaults().columns(cols).hSpace(4).applyTo(this);
		this.cols = cols;
		
		grabHorizontal = new boolean[cols];
		for (int i = 0; i < cols; i++)
			grabHorizontal[i] = false;
	}
	
	/**
	 * Clears the contents of the table.
	 */
	public void clear() {
		// Row numbers come from the list size, so rows restart at index 0 after clearing.
		for (Item item : itemList)
			item.dispose();
		itemList.clear();
	}
	
	/**
	 * Creates an item
	 * @param items The list of items. Must match the number of columns. 
	 * @return The Item created.
	 */
	public Item createItem(EItem ... items) {
		// The row index is the list size before adding, so the third item gets row 2.
		Item item = new Item(itemList.size(), items);
		itemList.add(item);
		return item;
	}
	
	/**
	 * Creates items.
	 * @param num The number of items to create
	 * @param items The list of items. Must match the number of columns.
	 */
	public void createItems(int num, EItem ... items) {
		// Every item created here shares the same items array.
		for (int i = 0; i < num; i++)
			createItem(items);
	}
	
	/**
	 * Creates items using default items
	 * @param num The number of items to create
	 */
	public void createItems(int num) {
		createItems(num, defaultTypes);
	}
	
	/**
	 * Sets the default items to be used in creating table items.
	 * @param items The items
	 */
	public void setDefaultItems(EItem ... items) {
		if (items.length != cols)
			throw new RuntimeException("Wrong number of items.");
		defaultTypes = items;
	}
	
	/**
	 * Sets the layout grab horizontal parameter for each column to be used in creating table items
	 * @param grabHorizontal The columns to grab horizontal space, by columns
	 */
	public void setFill(boolean ... grabHorizontal) {
		if (grabHorizontal.length != cols)
			throw new RuntimeException("Wrong number of items.");
		// The array is kept for rows created later, and existing rows are updated right away.
		this.grabHorizontal = grabHorizontal;
		for (Item item : itemList)
			item.setFill(grabHorizontal);
	}
	
	/**
	 * Sets the table view label provider.
	 * 
	 * @param labelProvider The label provider
	 */
	public void setLabelProvider(ILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		updateTable();
	}
	
	/**
	 * Sets the table control provider
	 * @param controlProvider The control provider
	 */
	public void setControlProvider(IControlProvider controlProvider) {
		// Nothing is refreshed here, so only rows created afterwards use the new provider.
		this.controlProvider = controlProvider;
	}

	/**
	 * Sets the table enabled provider
	 * @param enabledProvider The control provider
	 */
	public void setEnabledProvider(IEnabledProvider enabledProvider) {
		this.enabledProvider = enabledProvider;
		updateTable();
	}
	
	/**
	 * Adds a selected event.
	 * @param selectedEvent The selected event
	 */
	public void addSelectedEvent(SelectedEvent selectedEvent) {
		synchronized (selectedEventList) {
			selectedEventList.add(selectedEvent);
		}
	}
	
	/**
	 * This method should be called to update the table view.
	 */
	public void updateTable() {
		for (Item item : itemList)
			item.labelProviderChanged();
	}

	private void sendSelectedEvent(Item item, int column) {
		SelectedEvent [] events;
		synchronized (selectedEventList) {
			// Handlers are copied under the lock and called outside it, so a handler can add
			// further handlers without blocking or breaking the iteration.
			events = selectedEventList.toArray(new SelectedEvent[0]);
		}
		for (SelectedEvent event : events) {
			event.handleEvent(item, item.getRow(), column);
		}
	}
}
