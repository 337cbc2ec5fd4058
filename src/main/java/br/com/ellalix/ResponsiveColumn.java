/*
 * Column subclass whose constructors pass through no width, one xs width, or xs, sm, md and lg
 * widths.
 */
package br.com.ellalix;

public class ResponsiveColumn extends com.jarektoro.responsivelayout.ResponsiveColumn {

    public ResponsiveColumn() {
        super();
    }

    public ResponsiveColumn(int xs) {
        super(xs);
    }

    public ResponsiveColumn(int xs, int sm, int md, int lg) {
        super(xs, sm, md, lg);
    }
}
