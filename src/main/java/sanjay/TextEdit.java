/*
 * Edits a TLeaf's value through a single text field: setLeaf stores the leaf and shows its current
 * value, and pressing Enter or leaving the field writes the text back with leaf.set, then calls
 * fireChange.
 */
package sanjay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class TextEdit
extends DisplayPanel
    {
        TextEdit() {
          this.add(tf);
        }
        TLeaf leaf;
        JTextField tf = new JTextField();
        /**
         * Must run before updateValue or updateDisplay, since both use leaf.
         */
        public void setLeaf(TLeaf l) {
          leaf = l;
          updateDisplay();
          tf.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
              updateValue();
            }
          });
          tf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              updateValue();
            }
          });
        }
        public void updateValue() {
          leaf.set(tf.getText());
          fireChange();
        }
        public void updateDisplay() {
          tf.setText(leaf.get().toString());
        }
      }
