/*
 * A panel that lists lesion effects under an options row holding a checkbox. Each list entry must
 * be an Effect, drawn by one shared Renderer as a bold question above an italic answer whose
 * colour comes from the effect's lesion value.
 */
package neurology;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/**
 * Shows the effects that a lesion will have.
 */
public class EffectsBox extends JPanel {
	
	JScrollPane scrollPane = new JScrollPane();
	JList list = new JList();
	JPanel opts = new JPanel();
	private JCheckBox onlyCurrentChk = new JCheckBox();
	
	CNSData.Region lipMuscles;
	CNSData.Region tongueMuscles;
	CNSData.Region palateMuscles;
	
	/**
	 * An Effect's answer comes from getAnswer, which returns empty text here.
	 */
	class Effect {
		String questionText = "";
		double lesion;
		String getAnswer() { return ""; }
	}

	public EffectsBox() {
		this.setLayout(new BorderLayout());
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(opts, BorderLayout.NORTH);
		scrollPane.getViewport().setView(list);
		onlyCurrentChk .setToolTipText("Only show the effects of currently active lesions");
		onlyCurrentChk .setText("Only active");
		opts.add(onlyCurrentChk);
		
list.setCellRenderer(new Renderer());		
		
	}
	
	class Renderer extends JPanel implements ListCellRenderer {

		JLabel question = new JLabel();
		JLabel answer = new JLabel();
		
		Renderer() {
			// JList sizes rows from this preferred size, so every row is 40 pixels high.
			this.setPreferredSize(new Dimension(100,40));
			Font baseFont = this.getFont();
			question.setFont(new Font(
					baseFont.getName(),
					Font.BOLD,
					baseFont.getSize()));
			answer.setFont(new Font(
					baseFont.getName(),
					Font.ITALIC,
					baseFont.getSize()));
			this.setLayout(new BorderLayout());
			add(question, BorderLayout.NORTH);
			add(answer, BorderLayout.CENTER);
		}

		/**
		 * The same panel is refilled and returned for every cell; the selection and focus flags
		 * are ignored, and a value that is not an Effect fails the cast.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Effect effect = (Effect)value;
			question.setText(effect.questionText);
			answer.setForeground(NeurologyMainPanel
				.lesionGreyscale(this.getForeground(), effect.lesion));
			answer.setText(effect.getAnswer());
			
			return this;
		}
		
	}
	
}
