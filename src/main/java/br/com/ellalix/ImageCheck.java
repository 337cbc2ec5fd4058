/*
 * Image with an empty caption showing the check icon and the tooltip CONCLUÍDO.
 */
package br.com.ellalix;

import com.vaadin.ui.Image;

@SuppressWarnings("serial")
public class ImageCheck extends Image
{
	public ImageCheck()
	{
		super("", new ThemeResource("images/check16x16.png"));
		super.setDescription("CONCLUÍDO");
	}
}
