/*
 * Public string constants that hold style names, so components share one spelling of each name
 * instead of repeating literals; the class has no behavior.
 */
package br.com.meldano;

public class StyleVaadin {

	// * STYLE PERSONALIZADO */
	public static final String FONT10 = "font10"; // TAMANHO DA FONTE
	/**
	 * Each FONT value ends in the same number as its constant's name, from 10 up to 24.
	 */
	public static final String FONT12 = "font12"; // TAMANHO DA FONTE
	public static final String FONT14 = "font14"; // TAMANHO DA FONTE
	public static final String FONT16 = "font16"; // TAMANHO DA FONTE
	public static final String FONT18 = "font18"; // TAMANHO DA FONTE
	public static final String FONT24 = "font24"; // TAMANHO DA FONTE
	/**
	 * Values keep their mixed letter case, as in fontNEGRITO; style names are matched
	 * case-sensitively, so a value must keep its exact case to match its style.
	 */
	public static final String FONT_NEGRITO = "fontNEGRITO";
	public static final String TEXT_SHADOW = "textshadow"; // SOMBRA NO TEXTO
	public static final String TEXT_3D = "text3d";
	public static final String TEXT_BLUE = "textblue"; // COR DE LETRA AZUL
	public static final String TEXT_CENTER = "textCenter";
	public static final String TEXT_RIGHT = "textRight";
	public static final String TEXT_LEFT = "textLeft";
	public static final String OPACITY = "opacity"; // OPACIDADE PADRAO
	/**
	 * OPACITY and OPACITY9 carry the same comment but hold distinct values, so they select
	 * different styles.
	 */
	public static final String OPACITY9 = "opacity9"; // OPACIDADE PADRAO
	public static final String OPACITY_HOUVER = "opacityhouver";// OPACIDADE QDO HOUVER
	public static final String OPACITY_ACTIVE = "opacityactive";// OPACIDADE ATIVA
	public static final String SELECT_COMPACT = "noselect";
	public static final String BORDER_3D = "border3d"; // BORDA EXTERNA
	public static final String BORDER_NONE = "bordernone"; // REMOVE A BORDA EXTERNA
	public static final String BORDER_BOTTOM = "borderbottom";
	/**
	 * The value carries a number that the constant's name lacks, so the name alone does not give
	 * the style name.
	 */
	public static final String BORDER_RADIUS = "bordaRadius10";
	public static final String BOX_SHADOW = "boxshadow"; // BORDA SOMBREADA REDONDA
	public static final String IMAGEM_ROUNDED = "imgrounded"; // IMAGEM REDONDA
	public static final String HEARD_TABLE = "heardtable"; // CABEÇALHO DA TABELA (FIXO E NAO ROLA A JANELA)
	public static final String SIZE_AUTO = "sizeauto";
	public static final String LAYOUT_NOEXPAND = "noExpand";
	public static final String LAYOUT_HOVER = "layouthover";
	public static final String BACKGROUND_TRANSPARENT = "backgroundtransparent";
	public static final String BACKGROUND_DARK = "backgrounddark";
	public static final String BACKGROUND_YELLOW = "backgroundYellow";
	/**
	 * BACKGROUND_BLUE1 maps to a value with no digit, while BLUE2 to BLUE4 end in their digit.
	 */
	public static final String BACKGROUND_BLUE1 = "backgroundBlue";
	public static final String BACKGROUND_BLUE2 = "backgroundBlue2";
	public static final String BACKGROUND_BLUE3 = "backgroundBlue3";
	public static final String BACKGROUND_BLUE4 = "backgroundBlue4";
	public static final String BACKGROUND_SILVER = "backgroundsilver";
	public static final String BACKGROUND_BLUE_LIGHT = "backgroundBlueLIGHT";
	public static final String BACKGROUND_HOUVER = "backgroundhover";	
	
	/**
	 * Most button values start with btn, but the BAR ones start with buttonbar and the two
	 * calendar ones have neither prefix.
	 */
	public static final String BUTTON_BAR="buttonbar";
	public static final String BUTTON_BARHIDDEN="buttonbarhidden";
	public static final String BUTTON_BARLEFT="buttonbarleft";
	public static final String BUTTON_BARRIGHT="buttonbarright";
	public static final String BUTTON_BLACK="btnblack";
	public static final String BUTTON_CAPTION3D="btn3d";	
	public static final String BUTTON_RED="btnred";
	public static final String BUTTON_GREEN="btngreen";
	public static final String BUTTON_BLUE="btnblue";
	public static final String BUTTON_CAPTION_BOTTOM="btnCaptionBottom";
	public static final String BUTTON_CAPTION_LEFT="btnCaptionLeft";
	public static final String BUTTON_HOUVER="btnhouver";
	public static final String BUTTON_CALENDAR_INI_END="calendarIniEnd";
	public static final String BUTTON_CALENDAR_NOMONTH="calendarNoMonth";
	
	
	/**
	 * The value differs from the constant's name, so search a stylesheet for footerpaginacao, not
	 * for the name.
	 */
	public static final String FOOTER_PAGE="footerpaginacao";
	public static final String TABLE_TRANSPARENT="tabletransparent";
        /**
         * Row colour names for tables, one each for green, blue and red.
         */
        public static final String TABLE_ROW_GREEN="tablerowgreen";
        public static final String TABLE_ROW_BLUE="tablerowblue";
        public static final String TABLE_ROW_RED="tablerowred";
	public static final String TEXTFIELD_SEARCH="textfieldsearch";
	public static final String LINK_BLUE="linkblue";
	
	public static final String NOTIFICATION_FIXE="notificationFixe";
	/**
	 * This is the only value here with an underscore in it.
	 */
	public static final String WINDOWN_NOHEADER="window_noheader";
}
