/*
 * Builds a small Swing panel that shows a scaled icon beside a large title, with a smaller value
 * text underneath. Only the value can be changed after construction.
 */
package de.ralteno.twsorderbot.utils;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class InfoPanel extends JPanel{
	
    private JLabel titleLabel;
    private JLabel valueLabel;

	/**
	 * iconName is looked up at the classpath root. ImageIO.read rejects a missing resource with
	 * IllegalArgumentException, and a read failure is rethrown as a RuntimeException.
	 */
	public InfoPanel(String iconName, String title, String value) {
		
        setLayout(new GridBagLayout());
        
        Font fontTitle = new Font("Open Sans", Font.PLAIN, 25);
        Font fontValue = new Font("Open Sans", Font.PLAIN, 14);

        BufferedImage image;
		try {
			image = ImageIO.read(getClass().getResource("/" + iconName));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
        // Scaled to 30 by 30 pixels whatever the aspect ratio of the source.
        Image thumbnail = image.getScaledInstance(30, 30, Image.SCALE_SMOOTH);
        JLabel iconLabel = new JLabel(new ImageIcon(thumbnail));
        iconLabel.setSize(10, 10);

        titleLabel = new JLabel(title);
        titleLabel.setFont(fontTitle);
        valueLabel = new JLabel(value);
        valueLabel.setFont(fontValue);

        // Grid: the icon sits in column 0 spanning rows 0 and 1, the title at column 1 row 0, and
        // the value at column 1 row 1. weightx 1 gives column 1 the spare width, and only the
        // value row takes spare height.
        addToGrid(this, iconLabel, 0, 0, 2, GridBagConstraints.NONE, 0, 0, new Insets(5, 5, 5, 5));
        addToGrid(this, titleLabel, 1, 0, 1, GridBagConstraints.BOTH, 1, 0, new Insets(5, 5, 0, 5));
        addToGrid(this, valueLabel, 1, 1, 1, GridBagConstraints.BOTH, 1,1, new Insets(0, 5, 0, 5));
	}

	public final void setValue (final String value) {
		this.valueLabel.setText(value);
	}

    /**
     * height sets gridheight, the rows spanned, while gridwidth is always 1; the icon passes 2 to
     * span both rows.
     */
    private static void addToGrid(InfoPanel infoPanel, Component component, int x, int y, int height, int fill, double weightx, double weighty, Insets padding) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = height;
        gbc.fill = fill;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.insets = padding;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        infoPanel.add(component, gbc);
    }

}
