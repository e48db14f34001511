package pl.torvavik.base.common.parsers.html.visitors;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Plain text of html nodes that keeps the line structure: a &lt;br&gt; gives a line break and each
 * block element (p, div, li, h1..h6, tr) starts on a new line, where jsoup's text() would put all on
 * one line.
 */
public class NodeToText implements NodeVisitor {

    private static final String LINE_BREAK = "\n";

    private final StringBuilder _text = new StringBuilder();

    public static NodeToText preserveBreaks(Elements elements) {
        NodeToText visitor = new NodeToText();
        if (elements != null) {
            for (Element element : elements) {
                visitor.breakLine();
                NodeTraversor.traverse(visitor, element);
            }
        }
        return visitor;
    }

    @Override
    public void head(Node node, int depth) {
        if (node instanceof TextNode) {
            String text = ((TextNode) node).text();
            if (!text.trim().isEmpty()) {
                _text.append(text);
            }
        } else if (node instanceof Element) {
            String tag = ((Element) node).normalName();
            if ("br".equals(tag)) {
                _text.append(LINE_BREAK);
            } else if (isBlock(tag)) {
                breakLine();
            }
        }
    }

    @Override
    public void tail(Node node, int depth) {
        if (node instanceof Element && isBlock(((Element) node).normalName())) {
            breakLine();
        }
    }

    /**
     * The text with breaks; lines trimmed, no leading or trailing break.
     */
    public String text() {
        String[] lines = _text.toString().split(LINE_BREAK, -1);
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (sb.length() > 0) {
                sb.append(LINE_BREAK);
            }
            sb.append(line.trim());
        }
        return sb.toString().trim();
    }

    @Override
    public String toString() {
        return text();
    }

    private void breakLine() {
        if (_text.length() > 0 && _text.charAt(_text.length() - 1) != '\n') {
            _text.append(LINE_BREAK);
        }
    }

    private static boolean isBlock(String tag) {
        switch (tag) {
            case "p":
            case "div":
            case "li":
            case "tr":
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                return true;
            default:
                return false;
        }
    }
}
