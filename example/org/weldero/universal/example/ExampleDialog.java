/*
 * Builds a small Swing dialog whose named fields are saved on close and restored when it opens.
 * The dialog hands its saving to an inner JBCommon form. That form lays out the fields and
 * buttons, then reads the saved parameters and puts each field's value back. Closing the window,
 * by its close box or the Close button, stops the bundle instead of disposing the window directly.
 */
package org.weldero.universal.example;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.osgi.framework.BundleContext;
import org.weldero.universal.JBCommon;
import org.weldero.universal.JBDialog;
import org.weldero.universal.Reference;

/**
 * Example dialog: a few named fields whose values are saved on close and restored on open
 */
public class ExampleDialog extends JBDialog {

	private final JTextField txtName = new JTextField(12);
	private final JCheckBox chkActive = new JCheckBox("Active");
	private final JComboBox<Reference> cbColor = new JComboBox<Reference>(new Reference[] {
			new Reference(1, "Red"), new Reference(2, "Green"), new Reference(3, "Blue") });

	public ExampleDialog(final BundleContext context) {
		super(context);
		final Form form = new Form(context);
		// saveComponentParams below delegates to this form, so the dialog's save covers the fields
		// that build creates.
		common = form;
		form.build();

		jdialog.setTitle("Example");
		// With DO_NOTHING_ON_CLOSE, Swing neither hides nor disposes the window itself, so the
		// close box acts only through the listener below.
		jdialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		jdialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				/** Остановка бандла сохраняет и закрывает форму */
				try {
					context.getBundle().stop();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// form_dim is filled by readComponentParams during build, and only when a positive saved
		// size exists; otherwise the dialog falls back to 400 by 200.
		if (form.form_dim != null) {
			formCentering(form.form_dim.width, form.form_dim.height);
		} else {
			formCentering(400, 200);
		}
	}

	@Override
	public void saveComponentParams() {
		common.saveComponentParams();
	}

	/** Форма диалога */
	private class Form extends JBCommon {

		Form(final BundleContext context) {
			super(context);
		}

		@Override
		protected int getWidth() {
			return ExampleDialog.this.getWidth();
		}

		@Override
		protected int getHeight() {
			return ExampleDialog.this.getHeight();
		}

		void build() {
			// These names, together with each component's simple class name, are the keys the
			// values are saved under; they must match the names given to restoreComponentsValue
			// below.
			txtName.setName("name");
			chkActive.setName("active");
			cbColor.setName("color");

			// Zero rows means any number of rows in two columns, a label beside each field; the
			// empty label keeps the check box in the value column.
			final JPanel fields = new JPanel(new GridLayout(0, 2, HGAP, HGAP));
			fields.add(new JLabel("Name"));
			fields.add(txtName);
			fields.add(new JLabel("Color"));
			fields.add(cbColor);
			fields.add(new JLabel());
			fields.add(chkActive);
			createDesk();
			pnlDesk.add(fields);

			final JPanel buttons = createButtonsPanel();
			final JButton btnClose = new JButton("Close");
			// The button posts WINDOW_CLOSING rather than closing directly, so it takes the same
			// bundle-stop path as the window's close box.
			btnClose.addActionListener(e -> jdialog.dispatchEvent(
					new WindowEvent(jdialog, WindowEvent.WINDOW_CLOSING)));
			pnlButtons.add(btnClose);

			jdialog.add(pnlDesk, BorderLayout.CENTER);
			jdialog.add(buttons, BorderLayout.SOUTH);

			/** Восстановление сохраненных значений */
			readComponentParams();
			restoreComponentsValue(txtName, "JTextField", "name");
			restoreComponentsValue(chkActive, "JCheckBox", "active");
			restoreComponentsValue(cbColor, "JComboBox", "color");
		}
	}
}
