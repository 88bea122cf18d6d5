/*
 * Tests JBCommon against a real Felix host started once for the class. A form holding one of each
 * supported component is saved, and a second copy of it is restored and compared field by field.
 * Hand-written XML documents check which saved entries reading keeps or drops and how the
 * document's nodes, attributes and save time are looked up. Option dialogs are answered by
 * clicking their buttons from another thread. Smaller helpers such as properties, images, button
 * panels, a split desk and dialog centering are tested as well.
 */
package org.weldero.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.weldero.universal.FelixHost.await;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdatepicker.impl.DateComponentFormatter;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilCalendarModel;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.weldero.widgets.grid.GridModel;
import org.weldero.widgets.gridp.Paginator;
import org.weldero.widgets.numberfields.IntegerField;
import org.weldero.widgets.treetable.JTreeTable;
import org.weldero.widgets.treetable.ObjectModel;
import org.weldero.widgets.treetable.ObjectNode;

public class JBCommonTest {

	private static FelixHost host;
	private static BundleContext context;
	/**
	 * The saved-parameters file that saveComponentParams writes and readComponentParams reads;
	 * every test that reads it first writes or saves it, because tests share it.
	 */
	private static final File SAVED = new File("gui/framework-7.0.5.xml");

	@BeforeClass
	public static void startHost() throws Exception {
		host = new FelixHost(new UniversalActivator());
		context = host.context;
	}

	@AfterClass
	public static void stopHost() throws Exception {
		host.stop();
	}

	/**
	 * Names the component and returns it, so fields can be declared and named in one expression.
	 */
	private static <T extends Component> T named(final T component, final String name) {
		component.setName(name);
		return component;
	}

	private static JPanel panel(final Component... components) {
		final JPanel panel = new JPanel();
		for (Component component : components) {
			panel.add(component);
		}
		return panel;
	}

	/** The same form, built afresh for each side of the round trip */
	private static class Form {
		final JBCommon common = new JBCommon(context);
		final JTextField text = named(new JTextField(), "text");
		final JTextArea area = named(new JTextArea(), "area");
		final JCheckBox check = named(new JCheckBox(), "check");
		final JRadioButton radio = named(new JRadioButton(), "radio");
		final JComboBox<Reference> combo = named(new JComboBox<Reference>(
				new Reference[] { new Reference(1, "one"), new Reference(2, "two") }), "combo");
		final IntegerField number = named(new IntegerField(), "number");
		final UtilCalendarModel dateModel = new UtilCalendarModel();
		final JDatePickerImpl date = new JDatePickerImpl(new JDatePanelImpl(dateModel, new Properties()),
				new DateComponentFormatter());
		final Paginator paginator = named(new Paginator(), "paginator");
		/**
		 * Three rows under the columns "on" and "name"; the test expects column 0 to hold Boolean
		 * checks.
		 */
		final JTable grid = named(new JTable(new GridModel(new Object[] { "on", "name" }, 3, 0)), "grid");
		final JTextField left = named(new JTextField(), "left");
		final JTextField right = named(new JTextField(), "right");
		final JSplitPane sides = named(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel(left), panel(right)), "sides");
		final JTabbedPane tabs = named(new JTabbedPane(), "tabs");
		final ObjectNode root = new ObjectNode("root");
		final JTreeTable tree = named(new JTreeTable(new ObjectModel(root)), "tree");

		Form() {
			// The picker itself is not named; its formatted text field carries the name and is
			// restored as a JFormattedTextField.
			date.getJFormattedTextField().setName("date");
			tabs.addTab("first", new JPanel());
			tabs.addTab("second", new JPanel());
			for (String name : new String[] { "a", "b", "c" }) {
				final ObjectNode node = new ObjectNode(name);
				node.add(new ObjectNode(name + "1"));
				node.add(new ObjectNode(name + "2"));
				root.add(node);
			}
			common.createDesk();
			common.getPnlDesk().add(panel(text, new JScrollPane(area), check, radio, combo, number, date, paginator));
			common.getPnlDesk().add(new JScrollPane(grid));
			common.getPnlDesk().add(sides);
			// A vertical split holding the tree table and the tabs, so both sit inside a named
			// split pane.
			common.getPnlDesk().add(named(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tree), tabs), "stack"));
		}

		/**
		 * Reads the saved file once, then restores each given component under its simple class
		 * name and name; the date field is always restored as well.
		 */
		void restore(final Component... components) {
			common.readComponentParams();
			for (Component component : components) {
				common.restoreComponentsValue(component, component.getClass().getSimpleName(), component.getName());
			}
			common.restoreComponentsValue(date, "JFormattedTextField", "date");
		}
	}

	private static void write(final String xml) throws Exception {
		Files.writeString(SAVED.toPath(), xml);
	}

	@Test
	public void formStateIsSavedAndRestored() throws Exception {
		final Form saved = new Form();
		saved.text.setText("hello");
		saved.area.setText("two\nlines");
		saved.check.setSelected(true);
		saved.radio.setSelected(true);
		saved.combo.setSelectedIndex(1);
		saved.number.setValue(42);
		// The restored form must give back the same year, month and day read from the model.
		saved.dateModel.setDate(2024, 4, 17);
		saved.dateModel.setSelected(true);
		saved.paginator.getConfig().setPage(2);
		saved.grid.setValueAt(Boolean.TRUE, 0, 0);
		saved.grid.setValueAt(Boolean.TRUE, 2, 0);
		saved.grid.setRowSelectionInterval(1, 1);
		saved.left.setText("L");
		saved.right.setText("R");
		saved.sides.setDividerLocation(70);
		saved.tabs.setSelectedIndex(1);
		final ObjectNode b = (ObjectNode) saved.root.getChildAt(1);
		saved.tree.getTree().setSelectionPath(new TreePath(new Object[] { saved.root, b, b.getChildAt(1) }));
		// Deleting the file first means the save writes a fresh one that the timestamp check can
		// trust.
		SAVED.delete();
		// The save time must fall between this moment and the end of the save, so the stored date
		// is the save's own clock time.
		final long before = System.currentTimeMillis();
		saved.common.saveComponentParams();
		final Date at = saved.common.getSaveDateTime();
		assertTrue(at.getTime() >= before && at.getTime() <= System.currentTimeMillis());

		final Form restored = new Form();
		restored.restore(restored.text, restored.area, restored.check, restored.radio, restored.combo,
				restored.number, restored.grid, restored.left, restored.right, restored.tabs, restored.tree);
		assertEquals("hello", restored.text.getText());
		assertEquals("two\nlines", restored.area.getText());
		assertTrue(restored.check.isSelected());
		assertTrue(restored.radio.isSelected());
		assertEquals("two", restored.combo.getItemAt(restored.combo.getSelectedIndex()).getName());
		assertEquals("42", restored.number.getText());
		assertEquals(2024, restored.dateModel.getYear());
		assertEquals(4, restored.dateModel.getMonth());
		assertEquals(17, restored.dateModel.getDay());
		// The paginator is not in the restore list, so its page is checked through the saved
		// entry: page 2 is stored as the value "2".
		assertEquals("2", restored.common.extractComponentParams("Paginator", "paginator").getValue());
		assertEquals(Boolean.TRUE, restored.grid.getValueAt(0, 0));
		// Only rows 0 and 2 were checked, so row 1 comes back unchecked.
		assertEquals(Boolean.FALSE, restored.grid.getValueAt(1, 0));
		assertEquals(Boolean.TRUE, restored.grid.getValueAt(2, 0));
		assertEquals(1, restored.grid.getSelectedRow());
		assertEquals("L", restored.left.getText());
		assertEquals("R", restored.right.getText());
		// The split pane "sides" is not restored here, so its divider is checked in the saved
		// entry, 70 as set.
		assertEquals(70, restored.common.extractComponentParams("JSplitPane", "sides").getLocation());
		assertEquals(1, restored.tabs.getSelectedIndex());
		// The selection path root, b, b's second child comes back with b2 as its last node.
		assertEquals("b2", restored.tree.getTree().getSelectionPath().getLastPathComponent().toString());
	}

	@Test
	public void readingDropsIncompleteEntriesAndTakesOnlyPositiveFormSize() throws Exception {
		write("<Components><Form><width>0</width><height>10</height></Form>"
				+ "<Component><class>JSplitPane</class><name>s0</name><dividerLocation>0</dividerLocation></Component>"
				+ "<Component><class>JSplitPane</class><name>s1</name><dividerLocation>5</dividerLocation></Component>"
				+ "<Component><class>JTable</class><name>t0</name><rowSelected>1</rowSelected></Component>"
				+ "<Component><class>JTable</class><name>t1</name><columnsWidth>10;20</columnsWidth>"
				+ "<columnsChecked>2:0</columnsChecked><rowSelected>1</rowSelected></Component>"
				+ "<Component><class>JTreeTable</class><name>tt0</name><pathRows>0,1</pathRows></Component>"
				+ "<Component><class>JTabbedPane</class><name>p0</name></Component>"
				+ "<Component><class>JTextField</class><name>f0</name></Component>"
				+ "<Component><class>JLabel</class><name>l0</name><value>x</value></Component>"
				+ "<Component><class>JTextField</class><value>x</value></Component>"
				+ "<Component><class>JCheckBox</class><name>c1</name><value>true</value></Component></Components>");
		final JBCommon common = new JBCommon(context);
		common.readComponentParams();
		assertEquals("s1 t1 c1", common.cparams.stream().map(ComponentParams::getName).collect(Collectors.joining(" ")));
		assertNull(common.form_dim);
		// a checked column the table lacks leaves the row selection restored
		final JTable table = new JTable(new GridModel(new Object[] { "on", "name" }, 3, 0));
		common.restoreComponentsValue(table, "JTable", "t1");
		assertEquals(1, table.getSelectedRow());

		// Both sizes positive, so form_dim is taken as 300 by 200.
		write("<Components><Form><width>300</width><height>200</height></Form></Components>");
		final JBCommon sized = new JBCommon(context);
		sized.readComponentParams();
		assertEquals(new Dimension(300, 200), sized.form_dim);

		// A document with a DOCTYPE reads as null, and reading parameters then loads nothing.
		write("<!DOCTYPE Components []><Components><Component><class>JCheckBox</class><name>c1</name>"
				+ "<value>true</value></Component></Components>");
		final JBCommon doctype = new JBCommon(context);
		assertNull(doctype.readSavedGuiDocument());
		doctype.readComponentParams();
		assertTrue(doctype.cparams.isEmpty());
	}

	@Test
	public void savedDocumentLookUps() throws Exception {
		// datetime="5" must read back as new Date(5), five milliseconds after the epoch.
		write("<Components datetime=\"5\"><Form><width>300</width></Form><Note kind=\"x\">text</Note></Components>");
		final JBCommon common = new JBCommon(context);
		final Document doc = common.readSavedGuiDocument();
		assertEquals("text", common.getNodeValue(doc, "Note"));
		assertNull(common.getNodeValue(doc, "Missing"));
		// A null document yields null instead of failing.
		assertNull(common.getNodeValue(null, "Note"));
		assertEquals("300", common.getNode(doc, "Form").getTextContent());
		assertEquals("x", common.getAttributes(doc, "Note").getNamedItem("kind").getNodeValue());
		assertEquals(new Date(5), common.getSaveDateTime());
	}

	/**
	 * Searches depth first for a button whose text ends with the caption.
	 */
	private static JButton button(final Container container, final String caption) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton && ((JButton) component).getText().endsWith(caption)) {
				return (JButton) component;
			}
			final JButton inner = component instanceof Container ? button((Container) component, caption) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	private static JButton shown(final String title, final String caption) {
		for (Window window : Window.getWindows()) {
			// Under the tree lock a dialog seen showing has posted its shown event, which resets the
			// option pane's value; a click before that event would be undone by it.
			synchronized (window.getTreeLock()) {
				if (window.isShowing() && window instanceof JDialog && title.equals(((JDialog) window).getTitle())) {
					return button(window, caption);
				}
			}
		}
		return null;
	}

	/** Answers the shown dialog by its button, as a user would */
	private static <T> T answer(final Future<T> result, final String title, final String caption) throws Exception {
		// The dialog blocks the caller thread, so the test first waits for it to show, then clicks
		// on the event dispatch thread and collects the caller's result within the bound.
		await(() -> shown(title, caption) != null);
		SwingUtilities.invokeAndWait(() -> shown(title, caption).doClick());
		return result.get(FelixHost.BOUND_MS, TimeUnit.MILLISECONDS);
	}

	@Test
	public void dialogsAreAnsweredThroughTheirButtons() throws Exception {
		final JBCommon common = new JBCommon(context);
		// One thread for the blocking dialog calls, so each dialog is shown and answered before
		// the next one is submitted.
		final ExecutorService caller = Executors.newSingleThreadExecutor();
		assertTrue(answer(caller.submit(() -> common.dialogConfirm(null, "Confirm", "Sure?", "Yes", "No")), "Confirm", "Yes"));
		assertFalse(answer(caller.submit(() -> common.dialogConfirm(null, "Confirm", "Sure?", "Yes", "No")), "Confirm", "No"));
		answer(caller.submit(() -> common.dialogMessage(null, JOptionPane.INFORMATION_MESSAGE, "Message", "Done")), "Message", "OK");
		caller.shutdown();
	}

	@Test
	public void formHelpers() throws Exception {
		final JBCommon common = new JBCommon(context);
		// Reads test resources: a German texts bundle with a greeting, and a one-pixel-wide icon;
		// a missing image gives null.
		assertEquals("Hallo", common.loadProperties("texts", Locale.GERMAN).getProperty("greeting"));
		assertEquals(1, common.getImage("icon.png").getIconWidth());
		assertNull(common.getImage("missing.png"));

		final JPanel flow = common.createButtonsPanel();
		assertEquals(FlowLayout.RIGHT, ((FlowLayout) flow.getLayout()).getAlignment());
		// pnlButtons is a one-row grid placed inside the right-aligned flow panel that
		// createButtonsPanel returns.
		assertEquals(1, ((GridLayout) common.pnlButtons.getLayout()).getRows());
		assertTrue(flow.isAncestorOf(common.pnlButtons));

		// a split desk saves its divider and the values of both sides
		common.createSplitDesk(150);
		final JSplitPane desk = named(common.getSplitDesk(), "desk");
		assertFalse(desk.isEnabled());
		desk.setLeftComponent(panel(named(new JTextField("L"), "left")));
		desk.setRightComponent(panel(named(new JTextField("R"), "right")));
		common.saveComponentParams();
		final JBCommon restored = new JBCommon(context);
		final JTextField left = named(new JTextField(), "left");
		final JTextField right = named(new JTextField(), "right");
		restored.readComponentParams();
		restored.restoreComponentsValue(left, "JTextField", "left");
		restored.restoreComponentsValue(right, "JTextField", "right");
		assertEquals("L R", left.getText() + " " + right.getText());
		assertEquals(150, restored.extractComponentParams("JSplitPane", "desk").getLocation());

		common.createDesk();
		// createDesk replaces the desk with a new, empty panel.
		assertTrue(common.getPnlDesk().getComponentCount() == 0);

		final JBDialog dialog = new JBDialog(context);
		// Centering puts the window at half the free screen space: on a 1920 by 1080 screen a 200
		// by 100 dialog lands at x 860, y 490.
		dialog.formCentering(200, 100);
		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertEquals(new Rectangle((screen.width - 200) / 2, (screen.height - 100) / 2, 200, 100),
				dialog.getJDialog().getBounds());
	}
}
