/*
 * Draws a Solution's schedule as a Gantt-style chart, with one horizontal band per machine and one
 * rectangle per operation, coloured by job. The x position and width of each rectangle come from
 * its start time and duration, scaled against the latest finish time on any machine. Callers pass
 * a solution to updateSolution, which stores it in the public field and asks for a repaint. paint
 * then reads the solution's problem and schedule each time it runs. All four constructors call
 * initialize, which sets absolute layout, a default size and a black border.
 */
package modelP;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class SolutionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	public Solution solution=null;

	public SolutionPanel()
	{
		super();
		initialize();
	}

	public SolutionPanel(LayoutManager layout)
	{
		super(layout);
		initialize();
	}

	public SolutionPanel(boolean isDoubleBuffered)
	{
		super(isDoubleBuffered);
		initialize();
	}

	public SolutionPanel(LayoutManager layout, boolean isDoubleBuffered)
	{
		super(layout, isDoubleBuffered);
		initialize();
	}

	private void initialize()
	{
		setLayout(null);
		setSize(300,200);
		setBorder(BorderFactory.createLineBorder(Color.black));
		addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
			}
			public void mouseEntered(MouseEvent e) {
			}
			public void mouseExited(MouseEvent e) {
			}
			public void mousePressed(MouseEvent e) {
			}
			public void mouseReleased(MouseEvent e) {
			}
		});
	}

	public void paint(Graphics g)
	{
		super.paint(g);
		g.drawString("Solution Panel", 10, 10);
		// Once a solution is set, the clearRect below erases the label and the border drawn so
		// far.
		if (solution==null) return;

		int w=this.getWidth();
		int h=this.getHeight();
		g.clearRect(0, 0, w,h);

		// get maximum duration of operation and of job in problem
		int maxOpDuration=1;
		int maxJobDuration=1;

		for (Job job:solution.getProblem().getJobs()) {
			// check if longer than previous max job duration
			int processingTime=job.getTotalProcessingTime();
			if (processingTime>maxJobDuration) maxJobDuration=processingTime;
			for (Operation op:job.getOperations()) {
				if (op.getDuration()>maxOpDuration) maxOpDuration=op.getDuration();
			}
		}
		double problemUnitWidth=new Double(w)/maxJobDuration;
		int colorFactor=(int)(maxOpDuration*problemUnitWidth);
		// Integer division: with h=200 and 3 machines each band is 66 px tall, leaving 2 px at the
		// bottom.
		int unitHeight=h/solution.getProblem().getNumMachines();
		double unitWidth=1;
		// Starting at 1 keeps the later division by lastFinishTime away from zero.
		int lastFinishTime=1;
		// get max finish time
		for (Machine machine:solution.getSchedule().keySet()) {
			ArrayList<Operation> ops=solution.getSchedule().get(machine);
			// get end of last job and compare to last finish time
			Operation lastOp=ops.get(ops.size()-1);
			int finishTime=lastOp.getFinishTime();
			if (finishTime>lastFinishTime) lastFinishTime=finishTime;
		}
		// work out unit width in pixels
		unitWidth=new Double(w)/lastFinishTime;
		// draw solution
		int machineNo=0;
		// default ordered list is ordered by Machine id
		ArrayList<Machine> orderedMachines=new ArrayList<Machine>();
		// Bands follow the problem's machine list order, not the schedule map's iteration order.
		for (int m=0;m<solution.getProblem().getMachines().size();m++) {
			orderedMachines.add(solution.getProblem().getMachines().get(m));
		}
		for (Machine machine:orderedMachines) {
			ArrayList<Operation> ops=solution.getSchedule().get(machine);
			for (Operation op:ops) {
				int y=unitHeight*machineNo;
				int x=(int)(op.getStart()*unitWidth);
				int opLen=(int)(op.getDuration()*unitWidth);
				// Hue is job id divided by job count, so job 2 of 5 gets 0.4.
				double power=new Double(op.getJob().getId())/solution.getProblem().getJobs().size();
				Color c = getColor(power);	
				g.setColor(c);
				g.fillRect(x, y, opLen, unitHeight);
				g.setColor(Color.BLACK);
				g.drawRect(x, y, opLen, unitHeight);
			}
			machineNo++;
		}
	}

	public static Color getColor(double power) {
		double H = power; // Hue
		double S = 1; // Saturation
		double B = 1; // Brightness
		return Color.getHSBColor((float) H, (float) S, (float) B);
	}


	/**
	 * Method to update the solution information shown in the solution
	 * panel
	 * @param solution
	 */
	public void updateSolution(Solution solution) {
		this.solution=solution;
		this.invalidate();
		this.repaint();
	}
}
