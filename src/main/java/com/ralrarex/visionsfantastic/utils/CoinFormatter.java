/*
 * Rewrites a chat Component so that a compact coin amount such as "Coins: 1.5k" shows as a whole
 * number while each text run keeps its style. expand flattens the component tree into styled
 * segments and searches their joined text for the first match. It converts that match with toWhole
 * and then rebuilds the message segment by segment, replacing only the matched character range.
 */
package com.ralrarex.visionsfantastic.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class CoinFormatter {

    private CoinFormatter() { }

    // Detecta el formato compacto, p.ej. "Coins: 1,234k" o "Coins: 123456.7k".
    private static final Pattern PATTERN =
            Pattern.compile("(?i)(coins\\s*:\\s*)([0-9][0-9.,]*)\\s*([kmbt])\\b");

    /** Segmento de texto plano con su estilo (color/negrita). */
    private record Segment(String text, Style style) { }

    /** Aplana un Component (con árbol de sibling/estilo heredado) a segmentos de texto plano. */
    private static List<Segment> flatten(Component in) {
        List<Segment> out = new ArrayList<>();
        walk(in, Style.EMPTY, out);
        return out;
    }

    /**
     * Depth-first: each node's own content is added before its children, so the joined segment
     * text follows tree order.
     */
    private static void walk(Component c, Style parentStyle, List<Segment> out) {
        // El estilo efectivo hereda del padre los campos que este nodo no define.
        Style eff = c.getStyle().applyTo(parentStyle);
        String text = MutableComponent.create(c.getContents()).getString(); // solo el content, sin hijos
        if (!text.isEmpty()) out.add(new Segment(text, eff));
        for (Component sib : c.getSiblings()) walk(sib, eff, out);
    }

    /**
     * Si el mensaje trae el formato compacto ({@code Coins: 1.5k}), devuelve un Component con la
     * transformación aplicada CONSERVANDO el estilo per-run (color) en los segmentos intactos; si no
     * detecta nada, devuelve null y el mensaje queda sin cambios. La primera coincidencia se reemplaza
     * por el desglosado; el resto del mensaje se preserva tal cual.
     */
    public static MutableComponent expand(Component in) {
        List<Segment> segs = flatten(in);

        // 1) Buscar coincidencia sobre el texto plano CONCATENADO de todos los segmentos.
        StringBuilder full = new StringBuilder();
        for (Segment s : segs) full.append(s.text());
        Matcher m = PATTERN.matcher(full);
        if (!m.find()) return null;

        String whole = toWhole(m.group(2), m.group(3));
        if (whole == null) return null;
        int ms = m.start(2), me = m.end(3); // valor+sufijo forman un rango contiguo en `full`

        // 2) Recorrer segmentos por offset global; sustituir el rango [ms,me) y copiar el resto.
        MutableComponent out = Component.empty();
        boolean replaced = false;
        int gpos = 0;
        // Trace: segments "Coins: ", "1.5k" and " left" give ms=7 and me=11. The first segment is
        // copied whole as prefix, the second becomes "1500" in its own style, and the third is
        // copied from offset 0.
        for (Segment s : segs) {
            String t = s.text();
            Style style = s.style();
            int segStart = gpos;
            int segEnd = gpos + t.length();
            gpos = segEnd;

            // Prefijo del segmento ANTES del número (conserva su color).
            if (segStart < ms) {
                int upTo = Math.min(segEnd, ms) - segStart;
                if (upTo > 0) out.append(Component.literal(t.substring(0, upTo)).withStyle(style));
            }
            // Inserta el número desglosado en la intersección con [ms,me), una sola vez.
            int oStart = Math.max(ms, segStart);
            int oEnd = Math.min(me, segEnd);
            // If the match spans several segments, the number takes the style of the first one it
            // touches, and the matched parts of the others are dropped.
            if (oStart < oEnd && !replaced) {
                out.append(Component.literal(whole).withStyle(style)); // hereda el color del valor
                replaced = true;
            }
            // Resto del segmento DESPUÉS del match (p.ej. " y suerte.").
            if (segEnd > me) {
                int from = Math.max(segStart, me) - segStart;
                out.append(Component.literal(t.substring(from)).withStyle(style));
            }
        }
        return out;
    }

    /** "1,234" + sufijo k → "1234000"; null si no parsea. Usa BigDecimal (sufijos hasta T). */
    private static String toWhole(String numStr, String suffix) {
        try {
            // Commas are treated as thousands separators and removed; a dot stays as the decimal
            // point.
            BigDecimal value = new BigDecimal(numStr.replace(",", "")); // "1,234" -> 1234

            BigDecimal multiplier = switch (suffix.toLowerCase(Locale.ROOT)) {
                case "k" -> BigDecimal.valueOf(1_000L);
                case "m" -> BigDecimal.valueOf(1_000_000L);
                case "b" -> BigDecimal.valueOf(1_000_000_000L);
                case "t" -> BigDecimal.valueOf(1_000_000_000_000L);
                default -> null;
            };
            if (multiplier == null) return null;

            // Rounds half up to whole coins: 1.2345k gives 1234.5 and then 1235. toPlainString
            // avoids exponent notation.
            return value.multiply(multiplier).setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return null; // "1.2.3" con más de un punto, etc.: el mensaje queda sin cambios
        }
    }
}
