package br.com.meldano;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Envio de e-mail em HTML, com anexos, por SMTP (JavaMail).
 */
public class UteisEmail {

	private String[] autenticacao;
	private String smtp;
	private int port = 25;
	private boolean ssl;
	private boolean tls;
	private String[] emailTo;
	private String assunto;
	private String msg;
	private String[] fileAnexoDest;

	public void send() throws MessagingException, java.io.IOException {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtp);
		props.put("mail.smtp.port", String.valueOf(port));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.ssl.enable", String.valueOf(ssl));
		props.put("mail.smtp.starttls.enable", String.valueOf(tls));
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(autenticacao[0], autenticacao[1]);
			}
		});
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(autenticacao[0]));
		for (String to : emailTo) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
		}
		message.setSubject(assunto, "UTF-8");
		MimeMultipart body = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setContent(msg, "text/html; charset=UTF-8");
		body.addBodyPart(text);
		for (String path : fileAnexoDest == null ? new String[0] : fileAnexoDest) {
			MimeBodyPart anexo = new MimeBodyPart();
			anexo.attachFile(new File(path));
			body.addBodyPart(anexo);
		}
		message.setContent(body);
		Transport.send(message);
	}

	public void setAutenticacao(String[] autenticacao) {
		this.autenticacao = autenticacao;
	}

	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setSSL(boolean ssl) {
		this.ssl = ssl;
	}

	public void setTLS(boolean tls) {
		this.tls = tls;
	}

	public void setEmailTo(String[] emailTo) {
		this.emailTo = emailTo;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setFileAnexoDest(String[] fileAnexoDest) {
		this.fileAnexoDest = fileAnexoDest;
	}
}
