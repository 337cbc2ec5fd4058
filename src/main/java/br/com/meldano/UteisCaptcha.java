package br.com.meldano;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * Captcha: um novo codigo aleatorio de letras A-Z desenhado em PNG a cada getCaptcha().
 */
public class UteisCaptcha {

	private final int length;
	private final SecureRandom random = new SecureRandom();
	private String captchaCode;

	public UteisCaptcha(int length) {
		this.length = length;
	}

	public InputStream getCaptcha() {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++) {
			code.append((char) ('A' + random.nextInt(26)));
		}
		captchaCode = code.toString();
		BufferedImage img = new BufferedImage(30 * length + 20, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
		for (int i = 0; i < length; i++) {
			g.setColor(new Color(random.nextInt(128), random.nextInt(128), random.nextInt(128)));
			g.drawString(String.valueOf(captchaCode.charAt(i)), 10 + 30 * i, 35 + random.nextInt(10) - 5);
		}
		for (int i = 0; i < 5; i++) {
			g.setColor(Color.GRAY);
			g.drawLine(random.nextInt(img.getWidth()), random.nextInt(50), random.nextInt(img.getWidth()), random.nextInt(50));
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (java.io.IOException e) {
			ExceptionLog.log(e);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	public String getCaptchaCode() {
		return captchaCode;
	}
}
