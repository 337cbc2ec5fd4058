package br.com.meldano;

import java.util.ArrayList;
import java.util.List;

/**
 * As 27 unidades federativas do Brasil.
 */
public class UF {

	private static final String[][] ESTADOS = { { "AC", "Acre" }, { "AL", "Alagoas" }, { "AP", "Amapá" },
			{ "AM", "Amazonas" }, { "BA", "Bahia" }, { "CE", "Ceará" }, { "DF", "Distrito Federal" },
			{ "ES", "Espírito Santo" }, { "GO", "Goiás" }, { "MA", "Maranhão" }, { "MT", "Mato Grosso" },
			{ "MS", "Mato Grosso do Sul" }, { "MG", "Minas Gerais" }, { "PA", "Pará" }, { "PB", "Paraíba" },
			{ "PR", "Paraná" }, { "PE", "Pernambuco" }, { "PI", "Piauí" }, { "RJ", "Rio de Janeiro" },
			{ "RN", "Rio Grande do Norte" }, { "RS", "Rio Grande do Sul" }, { "RO", "Rondônia" },
			{ "RR", "Roraima" }, { "SC", "Santa Catarina" }, { "SP", "São Paulo" }, { "SE", "Sergipe" },
			{ "TO", "Tocantins" } };

	private final String uf;
	private final String descricao;

	private UF(String uf, String descricao) {
		this.uf = uf;
		this.descricao = descricao;
	}

	public static List<UF> getLista() {
		List<UF> lista = new ArrayList<>();
		for (String[] e : ESTADOS) {
			lista.add(new UF(e[0], e[1]));
		}
		return lista;
	}

	public String getUf() {
		return uf;
	}

	public String getDescricao() {
		return descricao;
	}
}
