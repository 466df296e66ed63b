/*
 * Builds the visualizer frame. It picks a Swing or OpenGL drawing panel by name and adds a menu
 * bar whose Draw and Auto entries switch packet animation and the topology manager's auto-connect
 * setting. It then shows the frame at once. The node, link and packet methods only forward to that
 * panel, which holds all drawing state. Closing the frame exits the JVM.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.welnolio.morihit.ns.core.NSCore;

public class GraphicalOutputWindow extends JFrame
{
    private final OutputPanel panel;
    private final JCheckBoxMenuItem drawPacketItem;

    /**
     * libName must be exactly "swing" or "jogl". Any other value throws IllegalArgumentException
     * before the menus are built.
     */
    public GraphicalOutputWindow(String libName) {
        super("NS Visualizer");
        setSize(500, 400);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        if(libName.equals("swing")) {
            panel = new SwingOutputPanel(this);
        } else if(libName.equals("jogl")) {
            panel = new JoglOutputPanel(this);
        } else {
            throw new IllegalArgumentException();
        }
        // Starts with no repaint timer because packets are not drawn until the Draw menu enables
        // them. Until then the panel repaints only on topology changes.
        panel.setUpdateRate(0);

        // Menubar for editor
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        // File menu
        JMenu fileMenu = new JMenu("File");
        fileMenu.setEnabled(false);
        // Edit menu
        JMenu editMenu = new JMenu("Edit");
        editMenu.setEnabled(false);
        // menu item
        JMenuItem menuItemNode = new JMenuItem("Node");
        menuItemNode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        editMenu.add(menuItemNode);
        JMenuItem menuItemLink = new JMenuItem("Link");
        menuItemLink.setEnabled(false);
        editMenu.add(menuItemLink);

        // Draw menu
        JMenu drawMenu = new JMenu("Draw");
        drawPacketItem = new JCheckBoxMenuItem("Packet", false);
        // Packet drawing and the 33 ms repaint timer are switched together. When on, each timer
        // tick repaints and steps every packet. When off, the timer stops and sendPacket ignores
        // new packets.
        drawPacketItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(drawPacketItem.isSelected()) {
                    panel.setDrawPacketFlag(true);
                    panel.setUpdateRate(33); // 33ms = 30fps
                } else {
                    panel.setDrawPacketFlag(false);
                    panel.setUpdateRate(0);
                }
            }
        });
        drawMenu.add(drawPacketItem);

        // Auto menu
        JMenu autoMenu = new JMenu("Auto");
        // The check state starts from the topology manager's current auto-connect value, so the
        // menu matches it when the frame opens.
        final JCheckBoxMenuItem autoConnectItem =
            new JCheckBoxMenuItem("Connect to the default hub",
                    NSCore.getTopologyManager().getAutoConnect());
        autoConnectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(autoConnectItem.isSelected()) {
                    NSCore.getTopologyManager().setAutoConnect(true);
                } else {
                    NSCore.getTopologyManager().setAutoConnect(false);
                }
            }
        });
        autoMenu.add(autoConnectItem);

        // menubar of editor
        JMenuBar mbar = new JMenuBar();
        mbar.add(fileMenu);
        mbar.add(editMenu);
        mbar.add(drawMenu);
        mbar.add(autoMenu);

        getContentPane().add(mbar, BorderLayout.NORTH);

        // The frame becomes visible inside the constructor, so callers receive a window that is
        // already shown.
        setVisible(true);
    }

    public void addNode(int id, String name, boolean l2switch) {
        panel.addNode(id, name, l2switch);
    }

    public void removeNode(int id) {
        panel.removeNode(id);
    }

    public void addLink(int id0, int id1) {
        panel.addLink(id0, id1);
    }

    public void removeLink(int id0, int id1) {
        panel.removeLink(id0, id1);
    }

    public void sendPacket(int src, int dest, int bytes) {
        panel.sendPacket(src, dest, bytes);
    }
}
