/*
 * Example module for the ViewModulo base class. The buildCadastro and buildRelatorios overrides
 * return the content of the module's areas, and getTitulo and getIcon supply its title and theme
 * icon. The AppInterface getters and setters only store and hand back the database name, login ids
 * and client id.
 */
package br.com.talrolor.tela;

import br.com.ellalix.Button;
import br.com.ellalix.DateMask;
import br.com.ellalix.Maps;
import br.com.ellalix.SelectUF;
import br.com.ellalix.TextFieldCPF;
import br.com.ellalix.TextFieldMoeda;
import br.com.ellalix.ThemeResource;
import br.com.ellalix.ViewModulo;
import br.com.meldano.AppInterface;

import com.vaadin.server.Resource;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

/**
 * A tela principal do exemplo: um modulo com alguns componentes da biblioteca em cada aba.
 */
@SuppressWarnings("serial")
public class ModuloExemplo extends ViewModulo implements AppInterface {

	/**
	 * These fields are written only through the AppInterface setters below and read only through
	 * the matching getters.
	 */
	private String dataBase;
	private int userLogin;
	private int sysLogin;
	private int client;

	public ModuloExemplo() {
		setSizeFull();
	}

	@Override
	public Component buildCadastro() {
		// Components stack vertically with spacing, in the order they are added, with the map
		// last.
		VerticalLayout layout = new VerticalLayout();
		layout.setSpacing(true);
		layout.addComponent(new TextFieldCPF("CPF"));
		layout.addComponent(new DateMask("Data"));
		layout.addComponent(new SelectUF("UF"));
		layout.addComponent(new TextFieldMoeda("Valor"));
		// The map frame shows the stand-in page of stubs/mapa.
		Maps mapa = new Maps("-23.5505", "-46.6333");
		mapa.setUrlMap("/mapa/");
		layout.addComponent(mapa);
		return layout;
	}

	@Override
	public AbstractLayout buildRelatorios() {
		VerticalLayout layout = new VerticalLayout();
		// Simula um relatorio demorado: a janela "Aguarde..." fica aberta enquanto ele roda.
		Button gerar = new Button("Gerar");
		gerar.addClickListener(new Button.RunThread() {
			@Override
			public void run() {
				try {
					// The sleep of 2000 ms is the entire body of the work, and nothing is
					// produced.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
		});
		layout.addComponent(gerar);
		return layout;
	}

	@Override
	public String getTitulo() {
		return "Exemplo";
	}

	@Override
	public Resource getIcon() {
		return new ThemeResource("images/config16x16.png");
	}

	@Override
	public String getDataBase() {
		return dataBase;
	}

	@Override
	public int getUserLogin() {
		return userLogin;
	}

	@Override
	public int getSysLogin() {
		return sysLogin;
	}

	@Override
	public int getClient() {
		return client;
	}

	@Override
	public void setDataBase(String dataBase) {
		this.dataBase = dataBase;
	}

	@Override
	public void setUserLogin(int userLogin) {
		this.userLogin = userLogin;
	}

	@Override
	public void setSysLogin(int sysLogin) {
		this.sysLogin = sysLogin;
	}

	@Override
	public void setClient(int client) {
		this.client = client;
	}
}
