/*
 * Shows appended text in a read-only, scrolling, monospaced text area inside its own frame, and
 * keeps the line count bounded by deleting the oldest lines before an append once a limit is
 * reached. Closing the frame ends the whole JVM.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class ConsoleOutputWindow extends JFrame
{
    private final JTextArea textArea;
    private final JScrollPane scrollPane;
    private final static int maxLine = 500;

    public ConsoleOutputWindow() {
        super("NS Visualizer");
        setSize(400, 300);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 10));
        textArea.setBackground(Color.white);

        Container container = getContentPane();
        container.add(textArea);
        scrollPane = new JScrollPane(textArea);
        container.add(scrollPane);
    }

    public void display(String text) {
        if(textArea.getLineCount() >= maxLine) {
            try {
                textArea.replaceRange(
                        "",
                        textArea.getLineStartOffset(0),
                        textArea.getLineEndOffset(maxLine / 5));
            } catch (BadLocationException e) {
            }
        }
        textArea.append(text);
        // Moving the vertical scroll bar to its maximum keeps the newest output in view.
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        int max = scrollBar.getMaximum();
        scrollBar.setValue(max);
    }
}
