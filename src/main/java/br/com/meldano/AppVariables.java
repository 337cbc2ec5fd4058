package br.com.meldano;

import java.util.Properties;

/**
 * Valores globais da aplicacao, definidos na partida (ver br.com.talrolor.tela.AppUI).
 */
public class AppVariables {

	/** Pasta da aplicacao web no disco. */
	public static String pathWeb;
	/** Configuracao lida de WEB-INF/config.properties; nunca nula. */
	public static Properties properties = new Properties();
	/** Executa as tarefas na thread de quem chama, sem janela de espera. */
	public static boolean noThread;
}
