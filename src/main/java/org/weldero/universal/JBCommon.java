/*
 * Saves and restores the on-screen state of a Swing form as an XML file named after the OSGi
 * bundle, and also provides helpers for the desk, the button bar, dialogs and localized
 * properties. saveComponentParams first walks the desk's component tree to record layout state:
 * split divider positions, table column widths, checked and selected rows, selected tabs,
 * tree-table selection paths and the form size. It then walks the tree again to append the values
 * of named input fields, and writes the document under gui/. readComponentParams parses that file
 * once into cparams and form_dim, and restoreComponentsValue or extractComponentParams then look
 * entries up by class simple name and component name. A desk must be built before saving, and
 * context must be set for any file access.
 */
package org.weldero.universal;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.grid.GridModel;
import org.weldero.widgets.gridp.Paginator;
import org.weldero.widgets.gridp.PaginatorConfig;
import org.weldero.widgets.numberfields.DoubleField;
import org.weldero.widgets.numberfields.FloatField;
import org.weldero.widgets.numberfields.IntegerField;
import org.weldero.widgets.numberfields.LongField;
import org.weldero.widgets.treetable.JTreeTable;
import org.weldero.widgets.treetable.ObjectModel;
import org.weldero.widgets.treetable.ObjectNode;
import org.jdatepicker.impl.JDatePickerImpl;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base for forms whose component state survives restarts; the constants it inherits come from
 * IWidgetsConstants, and subclasses supply getWidth, getHeight and the component trees under
 * pnlDesk or splitDesk.
 */
public class JBCommon implements IWidgetsConstants {
	
	/**
	 * Needed by createFileName, so every save or read fails with a NullPointerException when the
	 * no-argument constructor was used and this was never set.
	 */
	protected BundleContext context = null;
	protected Locale locale = null;
	
	/**
	 * Filled by createButtonsPanel; callers add their buttons to it.
	 */
	protected JPanel pnlButtons = null;
	/**
	 * pnlDesk and splitDesk are the roots of the saved trees: createComponentsXML takes pnlDesk
	 * when it is set, while saveComponentsValue takes splitDesk first, so with both set the layout
	 * and the values come from different trees.
	 */
	protected JPanel pnlDesk = null;
	protected JSplitPane splitDesk = null;
	
	/**
	 * Horizontal gap in pixels between the buttons of pnlButtons.
	 */
	protected int HGAP = 5;
	
	protected int BUTTON_width = 90;
	protected int BUTTON_height = 24;
	/**
	 * First entry of every saved tree-table path, standing for the root row ahead of the offsets
	 * from getSelectionRows.
	 */
	private String ZERO = "0";
	
	/**
	 * Stays null unless the saved Form entry held a positive width and a positive height.
	 */
	public Dimension form_dim = null;

	/**
	 * Null until readComponentParams or a save creates it; a save clears it and refills it with
	 * layout records only, so field values are held only after a fresh read.
	 */
	public List<ComponentParams> cparams = null;
	
	/**
	 * Saved layout is a Components root holding one Form element (width, height) and many
	 * Component elements, each with class, name and one or more of dividerLocation, columnsWidth,
	 * columnsChecked, rowSelected, tabIndex, value and pathRows.
	 */
	public static final String TAG_components = "Components";
	public static final String TAG_component = "Component";
	public static final String TAG_form = "Form";
	public static final String TAG_width = "width";
	public static final String TAG_height = "height";
	public static final String TAG_name = "name";
	public static final String TAG_clazz = "class";
	public static final String TAG_divider = "dividerLocation";
	public static final String TAG_columns = "columnsWidth";
	public static final String TAG_checked = "columnsChecked";
	public static final String TAG_selected = "rowSelected";
	public static final String TAG_tab_index = "tabIndex";
	public static final String TAG_value = "value";
	public static final String TAG_pathRows = "pathRows";
	
	/**
	 * Attribute on the root holding the save time in epoch milliseconds, read back by
	 * getSaveDateTime.
	 */
	public static final String ATTR_datetime = "datetime";
	
	public static final String BUTTON_OK = "OK";
	public static final String CLASS_scrollbar = "ScrollBar";
	/**
	 * UIManager keys for the option-pane button captions that the dialog helpers overwrite.
	 */
	public static final String OptionPane_yes_btn = "OptionPane.yesButtonText";
	public static final String OptionPane_no_btn = "OptionPane.noButtonText";
	public static final String OptionPane_cancel_btn = "OptionPane.cancelButtonText";
	public static final String OptionPane_ok_btn = "OptionPane.okButtonText";

	public JBCommon() {
		
	}
	
	/**
	 * Use this constructor whenever the form is saved or restored, since createFileName reads the
	 * bundle from context.
	 */
	public JBCommon(BundleContext context) {
		this.context = context;
	}
	
	/**
	 * getWidth and getHeight return 0 here, so the saved Form entry is 0 by 0 and form_dim stays
	 * null on reading unless a subclass overrides both.
	 */
	protected int getWidth() {
		return 0;
	}
	
	protected int getHeight() {
		return 0;
	}
	
	/**
	 * Loads the icon from the class loader's resources; any exception during loading is swallowed
	 * and null is returned.
	 */
	public ImageIcon getImage(final String name) {
		ImageIcon image = null;
		try {
			image = new ImageIcon(getClass().getClassLoader().getResource(name));
		} catch (Exception e) {
		}
		return image;
	}
	
	/**
	 * Plain panel with a 1-pixel empty border; once set it becomes the root that
	 * createComponentsXML walks.
	 */
	public void createDesk() {
		pnlDesk = new JPanel();
		pnlDesk.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}
	
	public JPanel getPnlDesk() {
		return pnlDesk;
	}
	
	/**
	 * Left/right split with continuous layout; the divider starts at divider_width pixels and is 6
	 * pixels wide.
	 */
	public void createSplitDesk(int divider_width) {
		splitDesk = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
		splitDesk.setEnabled(false);
		splitDesk.setDividerSize(6);
		splitDesk.setDividerLocation(divider_width);
	}
	
	public JSplitPane getSplitDesk() {
		return splitDesk;
	}
	
	/**
	 * Builds the resource name from the language code only, so "msg" with a German locale loads
	 * "msg_de.properties" and any country part is ignored. An IOException is printed and the
	 * properties loaded so far are returned.
	 */
	protected Properties loadProperties(String resources, Locale locale) {
		String path = resources + "_" + locale.getLanguage() + ".properties";
		Properties props = new Properties();
		try (InputStream is = getClass().getClassLoader().getResourceAsStream(path)) {
			props.load(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * One-row GridLayout gives all buttons the same width, and the right-aligned FlowLayout around
	 * it pushes the bar to the right edge; place the returned wrapper, but add buttons to
	 * pnlButtons.
	 */
	protected JPanel createButtonsPanel() {
		
		pnlButtons = new JPanel(new GridLayout(1,4,HGAP,0));
		JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		flow.add(pnlButtons);
		
		return flow;
	}
	
	/**
	 * Does nothing here.
	 */
	public void changeLocale(Locale locale) {
	}
	
	/**
	 * Shows a yes/no warning dialog with the given captions and returns true only for yes; closing
	 * the window also yields false.
	 */
	public boolean dialogConfirm(Component parent, String title, String text,
								String yes, String no) {
		// UIManager settings are global, so these captions stay in effect for later option panes
		// until something else resets them; the html prefix renders the text in normal weight.
		UIManager.put(OptionPane_yes_btn, "<html><span style=\"font-weight:normal\">"+yes);
		UIManager.put(OptionPane_no_btn, "<html><span style=\"font-weight:normal\">"+no);
		int result = JOptionPane.showConfirmDialog(parent, 
											"<html><span style=\"font-weight:normal\">"+text, 
											title, 
				                            JOptionPane.YES_NO_OPTION, 
				                            JOptionPane.WARNING_MESSAGE);
		return result == JOptionPane.YES_OPTION;
	}
	/**
	 * icon is one of the JOptionPane message-type constants, for example
	 * JOptionPane.ERROR_MESSAGE; the OK caption is reset globally first.
	 */
	public void dialogMessage(Component parent, int icon, String title, String text) {
		UIManager.put(OptionPane_ok_btn, "<html><span style=\"font-weight:normal\">OK");
		JOptionPane.showMessageDialog(parent, 
				"<html><span style=\"font-weight:normal\">"+text, 
				title, 
				icon);
	}

	/**
	 * Order matters: createComponentsXML builds the root and the layout entries that
	 * saveComponentsValue appends to, and nothing is written when neither desk exists.
	 */
	public void saveComponentParams() {
		Document doc = createComponentsXML();
		if (doc != null) {
			// save component`s value
			saveComponentsValue(doc);
			
			String fpath = createFileName();
			writeDocument(doc, fpath);
		}
	}
	
	/**
	 * Reads the file only on the first call while cparams is null; later calls, and calls after a
	 * save, keep the list already held.
	 */
	public void readComponentParams() {
		if (this.cparams == null) {
			this.cparams = new ArrayList<ComponentParams>();
			String fpath = createFileName();
			Document doc = readDocument(fpath);
			if (doc != null) {
				extractComponentParams(doc);
			}
		}
	}
	
	
	/**
	 * Returns null when the file does not exist or cannot be parsed; parse errors are printed to
	 * standard error.
	 */
	protected Document readDocument(String fname) {
		Document doc = null;
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		
		File file = new File(fname);
		if (file.exists()) {
			// Read the file
			try {
				dbf = DocumentBuilderFactory.newInstance();
				// Rejects any document with a DOCTYPE declaration, so a file carrying one fails to
				// parse and yields null.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				db = dbf.newDocumentBuilder();
				try (FileInputStream fis = new FileInputStream(fname)) {
					doc = db.parse(fis);
				}
				
			} catch (FileNotFoundException e) {
				System.err.println(e.getMessage());
			} catch (Exception e) {
				System.err.println(e.getMessage());
			}
		}
		
		if (doc != null) {
			// Merges adjacent text nodes so getTextContent on saved entries returns one piece of
			// text.
			doc.getDocumentElement().normalize();
		}
		
		return doc;
	}
	
	/**
	 * Starts a Component element holding the runtime class's simple name and the component name;
	 * callers append the state-specific children.
	 */
	private Element createElement(Document doc, Component cmpt) {
		Element element = doc.createElement(TAG_component);

		Element clazz = doc.createElement(TAG_clazz);
		clazz.setTextContent(cmpt.getClass().getSimpleName());
		element.appendChild(clazz);
		
		Element name = doc.createElement(TAG_name);
		name.setTextContent(cmpt.getName());
		element.appendChild(name);
		
		return element;
	}
	
	/**
	 * Appends a value entry for one input component when it has a name and a non-default value;
	 * other kinds of components, including nested split panes, are ignored here.
	 */
	protected void writeComponentValue(Document doc, Node root, Component cmpt) {
		// Matched by simple name, so JScrollPane's own scroll bars (class simple name ScrollBar)
		// are excluded, as are buttons, labels and table headers.
		if (cmpt.getClass().getSimpleName().equalsIgnoreCase(JButton.class.getSimpleName()) ||
	    	cmpt.getClass().getSimpleName().equalsIgnoreCase(JLabel.class.getSimpleName())  ||
	    	cmpt.getClass().getSimpleName().equalsIgnoreCase(JTableHeader.class.getSimpleName())  ||
	    	cmpt.getClass().getSimpleName().equalsIgnoreCase(CLASS_scrollbar)
	    	) {
			return;
		}
		// The name is the lookup key on restore, so unnamed components are never saved.
		if (cmpt.getName() == null ||
			cmpt.getName().length() <= 0) {
			return;
		}
		if ((cmpt instanceof JTextField) ||
			(cmpt instanceof JTextArea) ||
			(cmpt instanceof JCheckBox) ||
			(cmpt instanceof JFormattedTextField) ||
			(cmpt instanceof JDatePickerImpl) ||
			(cmpt instanceof JComboBox) ||
			(cmpt instanceof JRadioButton) ||
			(cmpt instanceof Paginator)) {
			String value = null;
			// JFormattedTextField is tested before JTextField because it is a subclass; reversing
			// the order would save its raw text instead of a date.
			if (cmpt instanceof JFormattedTextField) {
				// A Calendar value is stored as epoch milliseconds, which restoreComponentsValue
				// turns back into a year, month and day; any other value type saves nothing.
				if (((JFormattedTextField) cmpt).getValue() instanceof Calendar) {
					try {
						Calendar calendar = (Calendar) ((JFormattedTextField)cmpt).getValue();
						if (calendar != null) {
							value = String.valueOf(calendar.getTime().getTime());
						}
					} catch (Exception e) {
					}
					
				}
			} else
			if (cmpt instanceof Paginator) {
				PaginatorConfig pc = ((Paginator)cmpt).getConfig();
				// Page 1 is not saved, so only pages from 2 upward produce an entry.
				if (pc.getPage() > 1) {
					value = String.valueOf(pc.getPage());
				}
			} else
				if (cmpt instanceof JTextField) {
					// Empty text saves nothing, so restore leaves such fields as they are.
					if (((JTextField)cmpt).getText().length() > 0) {
						value = ((JTextField)cmpt).getText();		                 	
					}
				} else 
					if (cmpt instanceof JTextArea) {
						if (((JTextArea)cmpt).getText().length() > 0) {
							value = ((JTextArea)cmpt).getText();
						}
			} else 
				if (cmpt instanceof JRadioButton) {
					// Radio buttons and check boxes always save "true" or "false", unlike the text
					// fields.
					value = Boolean.toString(((JRadioButton)cmpt).isSelected());
				} else
					if (cmpt instanceof JCheckBox) {
						value = Boolean.toString(((JCheckBox)cmpt).isSelected());
					} else
						if (cmpt instanceof JComboBox){
							// Only a selected item whose class simple name is Reference is saved;
							// other item types or no selection leave value null.
							Object obj = ((JComboBox)cmpt).getSelectedItem();
							if (obj != null && 
								obj.getClass().getSimpleName().equalsIgnoreCase(Reference.class.getSimpleName())) {
								try {
									Reference ref = (Reference)obj;
									if (ref.getId() >= 0) {
										// Written as id and name joined by a semicolon, e.g. id 7
										// with name Main gives "7;Main"; negative ids are not
										// saved.
										value = ref.getId() + ";" + ref.getName();
									}
								} catch (Exception e) {
								}
							}
			}
			// A null value means nothing worth restoring, so no element is added at all.
			if (value != null) {
				Element element = createElement(doc, cmpt);
				
				Element evalue = doc.createElement(TAG_value);
				evalue.setTextContent(value);
				
				element.appendChild(evalue);
				root.appendChild(element);
			}
		} 
	}
	
	/**
	 * Recurses through panels, scroll panes, viewports and tabbed panes and hands every other
	 * component to the single-component overload.
	 */
	protected void writeComponentValue(Document document, Node root, Component [] cmpts) {
		Component cmpt = null;
		for (int i=0; i<cmpts.length; i++) {
			cmpt = cmpts[i];
			if (cmpt instanceof JPanel) {
				writeComponentValue(document, root, ((JPanel) cmpt).getComponents());
			} else
			if (cmpt instanceof JScrollPane) {
				writeComponentValue(document, root, ((JScrollPane) cmpt).getComponents());
			} else
			if (cmpt instanceof JViewport) {
				writeComponentValue(document, root, ((JViewport) cmpt).getComponents());
			} else
			if (cmpt instanceof JTabbedPane) {
				writeComponentValue(document, root, ((JTabbedPane) cmpt).getComponents());
			} else {
				writeComponentValue(document, root, cmpt);
			}
		}
	}
	
		
	/**
	 * Values of both sides are saved: the left or top side is written at once, the right or
	 * bottom side through cmpts. A side that is neither a JPanel nor a JScrollPane is skipped.
	 */
	private void saveJSplitPaneComponentsValue(Document document, Node root, JSplitPane cmpt) {
		Component [] cmpts = null;
		
		if (cmpt.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
			// left
			if (cmpt.getLeftComponent() instanceof JPanel) {
				JPanel pnl = (JPanel)cmpt.getLeftComponent();
				writeComponentValue(document, root, pnl.getComponents());
			} else 
			if (cmpt.getLeftComponent() instanceof JScrollPane) {
				JScrollPane sp = (JScrollPane)cmpt.getLeftComponent();
				writeComponentValue(document, root, sp.getComponents());
			}		
			// right
			if (cmpt.getRightComponent() instanceof JPanel) {
				JPanel pnl = (JPanel)cmpt.getRightComponent();
				cmpts = pnl.getComponents();
			} else 
			if (cmpt.getRightComponent() instanceof JScrollPane) {
				JScrollPane sp = (JScrollPane)cmpt.getRightComponent();
				cmpts = sp.getComponents();
			}		
		} else {
			// top
			if (cmpt.getTopComponent() instanceof JPanel) {
				JPanel pnl = (JPanel)cmpt.getTopComponent();
				writeComponentValue(document, root, pnl.getComponents());
			} else 
			if (cmpt.getTopComponent() instanceof JScrollPane) {
				JScrollPane sp = (JScrollPane)cmpt.getTopComponent();
				writeComponentValue(document, root, sp.getComponents());
			}		
			// bottom
			if (cmpt.getBottomComponent() instanceof JPanel) {
				JPanel pnl = (JPanel)cmpt.getBottomComponent();
				cmpts = pnl.getComponents();
			} else 
			if (cmpt.getBottomComponent() instanceof JScrollPane) {
				JScrollPane sp = (JScrollPane)cmpt.getBottomComponent();
				cmpts = sp.getComponents();
			}		
		}
		if (cmpts != null) {
			writeComponentValue(document, root, cmpts);
		}
	}
	
	/**
	 * Collects field values starting from the desk's top-level children; those that are not
	 * panels, scroll panes or split panes are skipped.
	 */
	private void saveComponentsValue(Document document) {
		Component [] cmpts = null;
		if (splitDesk != null) {
			cmpts = splitDesk.getComponents();
		} else
		if (pnlDesk != null) {
			cmpts = pnlDesk.getComponents();
		}
				
		// The first child is the Components root built by createComponentsXML, so value entries
		// sit beside the layout entries.
		Node root = document.getFirstChild();
		Component  cmpt = null;
		for (int i=0; i<cmpts.length; i++) {
			cmpt = cmpts[i];
			if (cmpt instanceof JPanel) {
				writeComponentValue(document, root, ((JPanel) cmpt).getComponents());
			} else
			if (cmpt instanceof JScrollPane) {
				writeComponentValue(document, root, ((JScrollPane) cmpt).getComponents());
			} else
			if (cmpt instanceof JSplitPane) {
				this.saveJSplitPaneComponentsValue(document, root, (JSplitPane)cmpt);
			}
		}
	}
	
	/**
	 * Serializes the document to path, overwriting any existing file; the gui folder must already
	 * exist, otherwise the FileNotFoundException is only printed.
	 */
	protected void writeDocument(Document document,  
								String path) throws TransformerFactoryConfigurationError {
		Transformer trf = null;
		DOMSource src = null;
		FileOutputStream fos = null;
		
		try {
			trf = TransformerFactory.newInstance().newTransformer();
			
			src = new DOMSource(document);
			fos = new FileOutputStream(path);
			StreamResult result = new StreamResult(fos);
		    trf.transform(src, result);
		    fos.close();
		    
		} catch (TransformerException e) {
			System.err.println(e.getMessage());
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}
	
	/**
	 * Relative to the working directory; for a bundle named a.b.orders at version 1.0.0 the result
	 * is "gui/orders-1.0.0.xml", so a new bundle version starts without saved state.
	 */
	protected String createFileName() {
		String fname = "";
		
		String [] sn = context.getBundle().getSymbolicName().split("\\.");
		fname = "gui/"+sn[sn.length-1]+"-"+context.getBundle().getVersion()+".xml";
		
		return fname;
	}
	
	/**
	 * Returns the first record whose class and name both match, ignoring case, or null; cparams
	 * must already be non-null.
	 */
	protected ComponentParams extractComponentParams(String className, String name) {
		ComponentParams rec = null;
		for (ComponentParams cp : cparams) {
			if (cp.getClazz().equalsIgnoreCase(className) &&
				cp.getName().equalsIgnoreCase(name)) {
				rec = cp;
				break;
			}
		}
		return rec;
	}
	
	/**
	 * Turns each Component element into a ComponentParams record when it carries the data its
	 * class needs, and reads the Form element into form_dim; unknown classes and incomplete
	 * entries are dropped.
	 */
	protected void extractComponentParams(Document doc) {
		Node root = doc.getFirstChild();
		if (root == null) {
			return;
		}
		NodeList children = root.getChildNodes();
		if ( children == null || children.getLength() == 0 ) {
			return;
		}
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Node node = children.item(i);
				if (node.getNodeName().equalsIgnoreCase(TAG_component)) {
					String clazz = null;
					String name = null;
					String columns = null;
					// Minus one marks a missing or unparsable number, and each rule below tests
					// for a real value before using it.
					int divider = -1;
					String value = null;
					String checked = null;
					String pathRows = null;
					int selected = -1;
					int tab = -1;
				    NodeList data = node.getChildNodes();
				    for (int j=0; j<data.getLength(); j++) {
				    	Node nd = data.item(j);
				    	if (nd.getNodeType() == Node.ELEMENT_NODE) {
				    		if (nd.getNodeName().equalsIgnoreCase(TAG_clazz)) {
				    			clazz = nd.getTextContent();
							} else
							if (nd.getNodeName().equalsIgnoreCase(TAG_name)) {
								name = nd.getTextContent();
							} else
							if (nd.getNodeName().equalsIgnoreCase(TAG_columns)) {
								columns = nd.getTextContent();
							} else					
							if (nd.getNodeName().equalsIgnoreCase(TAG_divider)) {
								try {
									divider = Integer.valueOf(nd.getTextContent());
								} catch (Exception e) {
								}
							} else
							if (nd.getNodeName().equalsIgnoreCase(TAG_value)) {
								value = nd.getTextContent();
							} else
							if (nd.getNodeName().equalsIgnoreCase(TAG_checked)) {
								checked = nd.getTextContent();
							} else
							if (nd.getNodeName().equalsIgnoreCase(TAG_selected)) {
								try {
									selected = Integer.valueOf(nd.getTextContent());
								} catch (Exception e) {
								}
							} else
							if (nd.getNodeName().equalsIgnoreCase(TAG_pathRows)) {
								pathRows = nd.getTextContent();
							} else 
							if (nd.getNodeName().equalsIgnoreCase(TAG_tab_index)) {
								try {
									tab = Integer.valueOf(nd.getTextContent());
								} catch (Exception e) {
								}
							}
				    		
				    	}
				    }
				    // new ComponentParams object
				    ComponentParams cp = null;
				    // The class text decides which fields are required; a subclass saved under its
				    // own simple name, such as a custom table, matches none of these rules and is
				    // skipped.
				    if (JSplitPane.class.getSimpleName().equalsIgnoreCase(clazz) &&
				    	name != null && divider > 0) {
				    	cp = new ComponentParams(clazz, name);
				    	cp.setLocation(divider);
				    } else
				    if (JTreeTable.class.getSimpleName().equalsIgnoreCase(clazz) &&
				    	name != null && columns != null) {
				    	cp = new ComponentParams(clazz, name);
				    	cp.setColumns(columns);	
				    	if (pathRows != null) {
				    		cp.setPathRows(pathRows);
				    	}
				    } else
				    if (JTable.class.getSimpleName().equalsIgnoreCase(clazz) &&
				    	name != null && columns != null) {
				    	cp = new ComponentParams(clazz, name);
				    	cp.setColumns(columns);
				    	// Checked may be null here; restoreComponentsValue tests for that before
				    	// splitting it.
				    	cp.setChecked(checked);
				    	if (selected >= 0) {
				    		cp.setSelected(selected);
				    	}
				    } else 
				    if (JTabbedPane.class.getSimpleName().equalsIgnoreCase(clazz) && 
				    	name != null && tab >= 0) {
				    	cp = new ComponentParams(clazz, name);
				    	cp.setTab(tab);				    	
					} else
				    if (name != null && value != null &&
				    	(JTextField.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 JTextArea.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 JCheckBox.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 JFormattedTextField.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 IntegerField.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 LongField.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 DoubleField.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 FloatField.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 JComboBox.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 JRadioButton.class.getSimpleName().equalsIgnoreCase(clazz) ||
				    	 Paginator.class.getSimpleName().equalsIgnoreCase(clazz))) {
				    	cp = new ComponentParams(clazz, name);
				    	cp.setValue(value);
				    	
				    }
				    // Each accepted entry is appended in file order, so with duplicate class and
				    // name the earlier one wins in lookups.
				    if (cp != null) {
				    	cparams.add(cp);
				    }
				} else
				if (node.getNodeName().equalsIgnoreCase(TAG_form)) {
					NodeList data = node.getChildNodes();
					int width = -1;
					int height = -1;
					// Width and height share one try block, so an unparsable width also skips a
					// height that comes after it.
					try {
					for (int j=0; j<data.getLength(); j++) {
				    	Node nd = data.item(j);
				    	if (nd.getNodeType() == Node.ELEMENT_NODE) {
				    		if (nd.getNodeName().equalsIgnoreCase(TAG_width)) {
				    			width = Integer.valueOf(nd.getTextContent());
							} else 
							if (nd.getNodeName().equalsIgnoreCase(TAG_height)) {
								height = Integer.valueOf(nd.getTextContent());
							}
				    	}
					}
					} catch (Exception e) {
					}
					// Both sides must be positive, so the zero size written by the base getWidth
					// and getHeight leaves form_dim null.
					if (width > 0 && height > 0) {
				    	form_dim = new Dimension(width, height);
				    }
				}
			}
		}
	}
	
	/**
	 * Selects the Reference item whose id and name match the saved "id;name" pair; a missing pair
	 * part or a non-numeric id ends the method through the caught exception.
	 */
	private void restoreJComboBox(JComboBox<Reference> cb, String className, String name) {
		ComponentParams cp = extractComponentParams(className, name);
		if (cp != null && cp.getValue() != null) {
			// "7;Main" splits into "7" and "Main"; a name containing a semicolon is compared only
			// up to that semicolon.
			String [] obj = cp.getValue().split(";");			
			try {
				int id = Integer.valueOf(obj[0]);
				String value = obj[1];
				
				// The loop does not stop at a match, so if several items match, the last one stays
				// selected.
				for (int i=0; i<cb.getItemCount(); i++) {
					Reference ref = cb.getItemAt(i);
					if (ref.getId() == id &&
						ref.getName().equalsIgnoreCase(value)) {
						cb.setSelectedItem(ref);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Applies the saved state of one component, chosen by the className the caller passes; that
	 * class text must match the saved class ignoring case, and the component must really be of the
	 * type the branch casts to.
	 */
	protected void restoreComponentsValue(Component component, String className, String name) {
		ComponentParams cp = extractComponentParams(className, name);
		if (cp != null) {
			// Each value branch needs a saved value; only the first branch whose test passes runs.
			if (cp.getValue() != null && JTextField.class.getSimpleName().equalsIgnoreCase(className)) {
				((JTextField)component).setText(cp.getValue());
			} else 
			if (cp.getValue() != null && JTextArea.class.getSimpleName().equalsIgnoreCase(className)) {
				((JTextArea)component).setText(cp.getValue());
			} else
			if (cp.getValue() != null && JComboBox.class.getSimpleName().equalsIgnoreCase(className)) {
				try {
					restoreJComboBox((JComboBox)component, className, name);
				} catch (Exception e) {
				}
			} else
			if (cp.getValue() != null && IntegerField.class.getSimpleName().equalsIgnoreCase(className)) {
				try {
					int i = Integer.valueOf(cp.getValue());
					((IntegerField)component).setValue(i);					
				} catch (Exception e) {
				}
			} else
			if (cp.getValue() != null && LongField.class.getSimpleName().equalsIgnoreCase(className)) {
				try {
					long l = Long.valueOf(cp.getValue());
					((LongField)component).setValue(l);					
				} catch (Exception e) {
				}
			} else
			if (cp.getValue() != null && DoubleField.class.getSimpleName().equalsIgnoreCase(className)) {
				try {
					double d = Double.valueOf(cp.getValue());
					((DoubleField)component).setValue(d);					
				} catch (Exception e) {
				}
			} else 
			if (cp.getValue() != null && FloatField.class.getSimpleName().equalsIgnoreCase(className)) {
				try {
					float f = Float.valueOf(cp.getValue());
					((FloatField)component).setValue(f);					
				} catch (Exception e) {
				}
			} else
			if (cp.getValue() != null && JRadioButton.class.getSimpleName().equalsIgnoreCase(className)) {
				((JRadioButton)component).setSelected(Boolean.TRUE.toString().equalsIgnoreCase(cp.getValue()));
			} else 
			if (cp.getValue() != null && JCheckBox.class.getSimpleName().equalsIgnoreCase(className)) {
				((JCheckBox)component).setSelected(Boolean.TRUE.toString().equalsIgnoreCase(cp.getValue()));
			} else 
			if (cp.getTab() >= 0 && JTabbedPane.class.getSimpleName().equalsIgnoreCase(className) ) {
				((JTabbedPane)component).setSelectedIndex(cp.getTab());
			} else 
			if (cp.getPathRows() != null && 
				JTreeTable.class.getSimpleName().equalsIgnoreCase(className)) {
				try {
					JTreeTable treeTbl = (JTreeTable)component;
					// A saved path like "0,2,3" becomes the array {0, 2, 3}, which is handed to
					// selectRow; one bad number skips the whole selection.
					String [] srows = cp.getPathRows().split(",");
					int [] rows = null;
					if (srows.length > 0) {
						rows = new int[srows.length];
						for (int i=0; i<srows.length; i++) {
							rows[i] = Integer.valueOf(srows[i]);
						}
					}
					if (rows.length > 0) {
						treeTbl.selectRow(rows, true);
					}
				} catch (Exception e) {
				}
			} else
			if ((cp.getChecked() != null || cp.getSelected() >= 0) && 
				JTable.class.getSimpleName().equalsIgnoreCase(className)) {
				try {
					JTable table = (JTable)component;
					if (cp.getChecked() != null) {
						// Format is column and rows, e.g. "2:0;4" sets column 2 of rows 0 and 4 to
						// TRUE in the model; a saved "2:" with nothing checked splits to one part
						// and sets nothing.
						String [] checked = cp.getChecked().split(":");
						int column = Integer.valueOf(checked[0]);
						// A column the table lacks is skipped, so the row selection is still set.
						if (checked.length == 2 && column < table.getColumnCount()) {
							String [] rows = checked[1].split(";");
							for (int i=0; i<rows.length; i++) {
								int row = Integer.valueOf(rows[i]);
								table.getModel().setValueAt(Boolean.TRUE, row, column);
							}
						}
					}
					if (cp.getSelected() >= 0) {
						table.getSelectionModel().setSelectionInterval(cp.getSelected(), cp.getSelected());
					}
				} catch (Exception e) {
				}
			} else {
				// Reached for a saved date: the milliseconds become year, month and day in the
				// default time zone, and the component passed must be a JDatePickerImpl even
				// though the class text says JFormattedTextField.
				if (JFormattedTextField.class.getSimpleName().equalsIgnoreCase(className)) {
					try {
						Long l = Long.valueOf(cp.getValue());
						Date date = new Date(l);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(date);
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DATE);
						((JDatePickerImpl)component).getModel().setDate(year, month, day);
						((JDatePickerImpl)component).getModel().setSelected(true);
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	/**
	 * Builds the entry for a split pane from its record: class, name and divider location.
	 */
	private Element jsplitPane2Element(Document doc, ComponentParams cp) {		
		Element element = doc.createElement(TAG_component);

		Element clazz = doc.createElement(TAG_clazz);
		clazz.setTextContent(cp.getClazz());
		element.appendChild(clazz);
		
		Element name = doc.createElement(TAG_name);
		name.setTextContent(cp.getName());
		element.appendChild(name);
		
		Element divider = doc.createElement(TAG_divider);
		divider.setTextContent(String.valueOf(cp.getLocation()));
		element.appendChild(divider);
		
		return element;
	}
	
	/**
	 * Builds the entry for a tabbed pane from its record: class, name and selected tab index.
	 */
	private Element jtabbedPane2Element(Document doc, ComponentParams cp) {		
		Element element = doc.createElement(TAG_component);

		Element clazz = doc.createElement(TAG_clazz);
		clazz.setTextContent(cp.getClazz());
		element.appendChild(clazz);
		
		Element name = doc.createElement(TAG_name);
		name.setTextContent(cp.getName());
		element.appendChild(name);
		
		Element tab = doc.createElement(TAG_tab_index);
		tab.setTextContent(String.valueOf(cp.getTab()));
		element.appendChild(tab);
		
		return element;
	}
	
	/**
	 * Column widths in view order joined by semicolons, e.g. widths 200 and 80 give "200;80".
	 */
	private String getTreeTableColumnsWidth(JTreeTable treeTbl) {
		String cols = "";
		TableColumnModel columnModel = treeTbl.getColumnModel();
		for (int i=0; i<columnModel.getColumnCount(); i++) {
			TableColumn tc = columnModel.getColumn(i);
			if (i > 0) {	cols += ";";	}
		    cols += String.valueOf(tc.getWidth());
		}
		return cols;
	}
	
	/**
	 * Walks the selected path from level idx, finding each node among its parent's children by
	 * text (ignoring case) and adding i+offs+1. For root children A,B,C and path root, B, X with
	 * B's children X,Y: B gives 1+0+1=2, then X gives 0+2+1=3, so "2,3".
	 */
	private String getSelectionRows(ObjectNode node, TreePath path, int idx, int offs) {
		String name = ((ObjectNode)path.getPath()[idx]).toString();
		String row = "";
		for (int i=0; i<node.getChildren().length; i++) {
			if (node.getChildren()[i].toString().equalsIgnoreCase(name)) {
				ObjectNode nd = node.getChildren()[i];
				// Offsets count one row per earlier sibling and do not add rows of expanded
				// siblings.
				int offset = i+offs+1;
				row = String.valueOf(offset);
				if (idx < path.getPathCount()-1 &&
					nd.getChildren().length > 0) {
					String rw = getSelectionRows(nd, path, idx+1, offset);
					row += ","+rw;
				}
				break;
			}
		}
		return row;
	}
	
	/**
	 * Tree tables get their own entry with column widths and, when a node is selected, the path
	 * rows prefixed with the root's 0.
	 */
	private Element jtreeTable2Element(Document doc, Component cmpt) {
		JTreeTable treeTbl = (JTreeTable)cmpt;
		Element element = createElement(doc, treeTbl);
		
		// columns width and selected path rows
		try {
			String columns = getTreeTableColumnsWidth(treeTbl);
			
			TreePath path = treeTbl.getTree().getSelectionPath();
			ObjectModel model = (ObjectModel)treeTbl.getTree().getModel();
			ObjectNode node = (ObjectNode)model.getRoot();
			
			String rows = null;
			if (path != null) {
				// Combined result for the example path is "0,2,3"; with no selection no pathRows
				// element is written.
				rows = ZERO + ",";
				rows += this.getSelectionRows(node, path, 1, 0);
			}
			
			Element cols = doc.createElement(TAG_columns);
			cols.setTextContent(columns);
			element.appendChild(cols);
			
			if (rows != null) {
				Element selected = doc.createElement(TAG_pathRows);
				selected.setTextContent(rows);
				element.appendChild(selected);
			}
			
		} catch (Exception e) {
		}
		
		// If any step above throws, for instance when the tree model is not an ObjectModel, the
		// element carries only class and name.
		return element;
	}
	
	/**
	 * Builds a table entry from its record; checked and selected are written only when set, and
	 * restore reads them back in that format.
	 */
	private Element jtableColumns2Element(Document doc, ComponentParams cp) {		
		Element element = doc.createElement(TAG_component);

		Element clazz = doc.createElement(TAG_clazz);
		clazz.setTextContent(cp.getClazz());
		element.appendChild(clazz);
		
		Element name = doc.createElement(TAG_name);
		name.setTextContent(cp.getName());
		element.appendChild(name);
		
		Element columns = doc.createElement(TAG_columns);
		columns.setTextContent(String.valueOf(cp.getColumns()));
		element.appendChild(columns);
		
		if (cp.getChecked() != null) {
			Element checked = doc.createElement(TAG_checked);			
			checked.setTextContent(cp.getChecked());
			element.appendChild(checked);
		}
		
		if (cp.getSelected() >= 0) {
			Element selected = doc.createElement(TAG_selected);			
			selected.setTextContent(String.valueOf(cp.getSelected()));
			element.appendChild(selected);
		}
		
		return element;
	}

	/**
	 * Builds a record only for named split panes, tables and tabbed panes, filling in divider
	 * location, selected tab, or the table's selected row, checked rows and column widths.
	 */
	private ComponentParams createComponentParams(String clazz, String name, Object object) {
		ComponentParams cp = null;
		
		if ((name != null && name.length() > 0) &&
			(object instanceof JSplitPane ||
			 object instanceof JTable ||
			 object instanceof JTabbedPane)) {
				cp = new ComponentParams(clazz, name);
				
				if (object instanceof JSplitPane) {
					cp.setLocation(((JSplitPane)object).getDividerLocation());
				} else 
				if (object instanceof JTabbedPane) {
					cp.setTab(((JTabbedPane)object).getSelectedIndex());
					
				} else
				if (object instanceof JTable) {
					JTable table = (JTable)object;
					GridModel gm = null;
					
					// selection row(s)
					if (table.getSelectedRow() >= 0) {
						// Only the lead selected row is kept, so restoring a multi-row selection
						// gives back a single row.
						cp.setSelected(table.getSelectedRow());
					}
					// checked
					try {
						// Checked rows are read only through a GridModel; any other model throws
						// here, is caught, and leaves checked unset.
						gm = (GridModel)table.getModel();
						if (gm != null) {
							int checkBoxColumn = gm.getCheckBoxEditorColumn();
							if (checkBoxColumn >= 0) {
								// Builds "column:rows", e.g. check-box column 0 with rows 1 and 3
								// checked gives "0:1;3"; with none checked it stays "0:".
								String checked = checkBoxColumn+":";
								for (int row=0; row<table.getRowCount(); row++) {
									Object bool = gm.getValueAt(row, checkBoxColumn);
									if ((Boolean)bool) {
										if (!checked.endsWith(":")) {
											checked += ";";
									    }
										checked += String.valueOf(row);
									}
								}
								cp.setChecked(checked);
							}
						}
					} catch (Exception e) {
					}
					
					// columns
					int cols = table.getColumnCount();
					// The leading space keeps the string non-empty before trim; widths 75 and 120
					// give " 75;120", trimmed to "75;120".
					String columns = " ";
					for (int i=0; i<cols; i++) {
						if (i>0) columns += ";";
						columns += String.valueOf(table.getColumnModel().getColumn(i).getWidth());
					}
					cp.setColumns(columns.trim());
				}
		}
		
		return cp;
	}
	
	/**
	 * Walks containers and writes layout entries for named split panes, tree tables, tables and
	 * tabbed panes, also adding each record to cparams.
	 */
	private void createElements(Document doc, Element root, Component [] components) {
		Component  cmpt = null;
		for (int i=0; i<components.length; i++) {
			cmpt = components[i];
			if (cmpt instanceof JScrollPane) {
				createElements(doc, root, ((JScrollPane) cmpt).getComponents());
			} else
			if (cmpt instanceof JViewport) {
				createElements(doc, root, ((JViewport) cmpt).getComponents());
			} else 
			if (cmpt instanceof JTabbedPane) {
				// Saves the selected tab, then walks the tabs' components.
				createComponentParams(doc, root, cmpt);
			} else 
			if (cmpt instanceof JPanel) {
				createElements(doc, root, ((JPanel) cmpt).getComponents());
			} else {
				// An anonymous JTable subclass has an empty simple name, so it is saved as JTable;
				// without this, restore could never match it.
				String classSimpleName = cmpt.getClass().getSimpleName();
				if ((classSimpleName == null || classSimpleName.length() == 0) && 
					cmpt instanceof JTable) {
					classSimpleName = JTable.class.getSimpleName();
				}
				ComponentParams cp = createComponentParams(classSimpleName, 
				                                          cmpt.getName(), 
				                                          cmpt);
				if (cp != null) {
					if (this.cparams == null) {
						cparams = new ArrayList<ComponentParams>();
					}
					cparams.add(cp);
					// The split pane's own entry is written first, then each side is walked, so
					// entries inside a split pane follow it in the file.
					if (cmpt instanceof JSplitPane) {
						Element comp = jsplitPane2Element(doc, cp);
						root.appendChild(comp);
						if (((JSplitPane)cmpt).getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
							Component cmpt_l = ((JSplitPane)cmpt).getLeftComponent();			
							Component cmpt_r = ((JSplitPane)cmpt).getRightComponent();
							createComponentParams(doc, root, cmpt_l);
							createComponentParams(doc, root, cmpt_r);	
						} else {
							Component cmpt_t = ((JSplitPane)cmpt).getTopComponent();			
							Component cmpt_b = ((JSplitPane)cmpt).getBottomComponent();
							createComponentParams(doc, root, cmpt_t);
							createComponentParams(doc, root, cmpt_b);
						}
					} else
					if (cmpt instanceof JTreeTable) {
						// Reached only when createComponentParams returned a record, which happens
						// for tables, so the tree table must also be a JTable to be saved.
						Element comp = jtreeTable2Element(doc, cmpt);
						root.appendChild(comp);
						
					} else 
					if (cmpt instanceof JTable) {
						Element comp = jtableColumns2Element(doc, cp);
						root.appendChild(comp);
						
					} else
					if (cmpt instanceof JTabbedPane) {
						System.out.println("createElements.JTabbedPane ...");
						Element comp = jtabbedPane2Element(doc, cp);
						root.appendChild(comp);						
					}
				}
			}
		}
	}
	
	/**
	 * Walks one side of a split pane, or a tabbed pane met by createElements. Only panels, scroll
	 * panes, tables and tabbed panes are handled, so nested split panes or tree tables placed
	 * directly on a side are ignored.
	 */
	private void createComponentParams(Document doc, Element root, Component component) {
		if (component instanceof JPanel) {
			createElements(doc, root, ((JPanel) component).getComponents());
		} else 
		if (component instanceof JScrollPane) {
			createElements(doc, root, ((JScrollPane) component).getComponents());
		} else {
			if (component instanceof JTable) {
				ComponentParams cp = createComponentParams(component.getClass().getSimpleName(), 
                                                           component.getName(), 
                                                           component);
				if (cp != null) {
					Element cmp = jtableColumns2Element(doc, cp);
					root.appendChild(cmp);	
				}
			} else 
			if (component instanceof JTabbedPane) {
				ComponentParams cp = createComponentParams(component.getClass().getSimpleName(), 
                                                           component.getName(), 
                                                           component);
				if (cp != null) {
					Element cmp = jtabbedPane2Element(doc, cp);
					root.appendChild(cmp);	
				}
				createElements(doc, root, ((JTabbedPane) component).getComponents());
			}
		}
	}
	
	/**
	 * Writes the size reported by getWidth and getHeight, which is 0 by 0 unless a subclass
	 * overrides them.
	 */
	private void createFormXML(Document doc, Element root) {
		Element element = doc.createElement(TAG_form);

		Element t_width = doc.createElement(TAG_width);
		t_width.setTextContent(String.valueOf(this.getWidth()));
		element.appendChild(t_width);
		
		Element t_height = doc.createElement(TAG_height);
		t_height.setTextContent(String.valueOf(this.getHeight()));
		element.appendChild(t_height);
		
		root.appendChild(element);
		

	}
	
	/**
	 * Builds the layout document from pnlDesk, or from splitDesk when pnlDesk is null; returns
	 * null when neither exists.
	 */
	private Document createComponentsXML() {
		if (this.pnlDesk == null &&
			this.splitDesk == null) {
			return null;
		}
		
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		
		dbf = DocumentBuilderFactory.newInstance();
		try {
			db = dbf.newDocumentBuilder();
			doc = db.newDocument();
		} catch (ParserConfigurationException e) {
		}
		
		// Cleared because createElements refills cparams with the records it writes.
		if (this.cparams != null) {
			cparams.clear();
		}
		
		Element root = doc.createElement(TAG_components);
		Date dt = new Date();
		// Save time in milliseconds since the epoch, read back by getSaveDateTime.
		root.setAttribute(ATTR_datetime, String.valueOf(dt.getTime()));
		
		createFormXML(doc, root);
		
		Component [] components = null;
		if (this.pnlDesk != null) {
			components = this.pnlDesk.getComponents();
		} else {
			components = this.splitDesk.getComponents();
			
			// divider location of the split desk
			Element element = doc.createElement(TAG_component);
			
			Element clazz = doc.createElement(TAG_clazz);			
			clazz.setTextContent(this.splitDesk.getClass().getSimpleName());
			element.appendChild(clazz);
			
			Element name = doc.createElement(TAG_name);			
			name.setTextContent(this.splitDesk.getName());
			element.appendChild(name);
			
			Element divider = doc.createElement(TAG_divider);
			// The split desk's own divider is saved under its name, so it must be named to be
			// found again on restore.
			int dividerLocation = this.splitDesk.getDividerLocation();
			divider.setTextContent(String.valueOf(dividerLocation));
			element.appendChild(divider);
			
			root.appendChild(element);
		}
		// The root is attached to the document only after all entries are added, so getFirstChild
		// on the finished document returns it.
		createElements(doc, root, components);
		
		doc.appendChild(root);
		
		return doc;
	}
	
	/**
	 * Rereads the saved file and returns the time of the last save, or null when the file, the
	 * attribute or a positive number is missing.
	 */
	public Date getSaveDateTime() {
		Document doc = readDocument(createFileName());
		Date dt = null;
		if (doc != null) {
			Node root = doc.getFirstChild();
			NamedNodeMap attrib = root.getAttributes();
			if (attrib.getNamedItem(ATTR_datetime) != null) {
				String s = null;
				long l = -1;
				try {
					s = attrib.getNamedItem(ATTR_datetime).getNodeValue();
					l = Long.valueOf(s);
					if (l > 0) {
						dt = new Date(l);
					}
				} catch (Exception e) {
				}
			}
		}
		return dt;
	}
	
	public Document readSavedGuiDocument() {
		String fname = this.createFileName();
		return readDocument(fname);		
	}
	
	/**
	 * Looks only at the root's direct children and returns the text of the first element whose
	 * name ends with node_name, so "Form" would also match "MyForm"; null when none does or
	 * document is null.
	 */
	public String getNodeValue(Document document, String node_name) {
		Node root = (document != null) ? document.getFirstChild() : null;
		String value = null;
		
		if (document != null) {
			NodeList children = root.getChildNodes();
			if (children != null && 
				children.getLength() > 0) {
				for (int i=0; i<children.getLength(); i++) {
					Node node = children.item(i);
					// Suffix match, not equality, so a shorter node_name can pick up a longer tag.
					if (node.getNodeType() == Node.ELEMENT_NODE &&
						node.getNodeName().endsWith(node_name)) {
						value = node.getTextContent();
						break;
					}
				}
			}
		}
		
		return value;
	}
	
	/**
	 * Same search as getNodeValue but returns the matching node itself.
	 */
	protected Node getNode(Document document, String node_name) {
		Node root = (document != null) ? document.getFirstChild() : null;
		Node node = null;
		
		if (document != null) {
			NodeList children = root.getChildNodes();
			if (children != null && 
				children.getLength() > 0) {
				for (int i=0; i<children.getLength(); i++) {
					Node nd = children.item(i);
					if (nd.getNodeType() == Node.ELEMENT_NODE &&
						nd.getNodeName().endsWith(node_name)) {
						node = nd;
						break;
					}
				}
			}
		}
		
		return node;
	}
	
	/**
	 * Same search as getNodeValue but returns the matching node's attributes.
	 */
	protected NamedNodeMap getAttributes(Document document, String node_name) {
		Node root = (document != null) ? document.getFirstChild() : null;
		NamedNodeMap nnm = null;
		
		if (document != null) {
			NodeList children = root.getChildNodes();
			if (children != null && 
				children.getLength() > 0) {
				for (int i=0; i<children.getLength(); i++) {
					Node nd = children.item(i);
					if (nd.getNodeType() == Node.ELEMENT_NODE &&
						nd.getNodeName().endsWith(node_name)) {
						nnm = nd.getAttributes();
						break;
					}
				}
			}
		}
		
		return nnm;
	}
	
}
