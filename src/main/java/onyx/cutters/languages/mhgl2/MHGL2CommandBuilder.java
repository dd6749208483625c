package onyx.cutters.languages.mhgl2;

import onyx.core.util.ByteString;

public class MHGL2CommandBuilder {

	/**
	 * Every command string ends with this semicolon, which the device reads as the end of a
	 * command.
	 */
	public static final ByteString TERMINATOR = new ByteString(";");
	/**
	 * Byte value of the carriage return that ends the device's output responses.
	 */
	public static final byte OUTPUT_TERMINATOR = 13; //carriage return ASCII

	/**
	 ** Return an instruction that will generate the Hard-Clip Limit for the current 
	 ** Vector Cutter.
	 */
	public static ByteString OutputHardClipLimit() {
		ByteString command = new ByteString("OH");
		command.add(TERMINATOR);
		return command;
	}
	
	/**
	 ** Return an instruction that will generate the Actual Pen Status for the current 
	 ** Vector Cutter.
	 */
	public static ByteString OutputActualPenStatus() {
		ByteString command = new ByteString("OA");
		command.add(TERMINATOR);
		return command;
	}
	
	/**
	 ** Return an instruction that will generate the Command Pen Status for the current 
	 ** Vector Cutter.
	 */
	public static ByteString OutputCommandPenStatus() {
		ByteString command = new ByteString("OC");
		command.add(TERMINATOR);
		return command;
	}
	
	/**
	 ** Return an instruction that will generate the device Factors for the current 
	 ** Vector Cutter.
	 */
	public static ByteString OutputFactors() {
		ByteString command = new ByteString("OF");
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Return an instruction that will generate the device Identification for the current 
	 ** Vector Cutter.
	 */
	public static ByteString OutputIdentification() {
		ByteString command = new ByteString("OI");
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Return an instruction that will initialize the current Vector Cutter.
	 **/
	public static ByteString Initialize() {
		ByteString command = new ByteString("IN");
		command.add(TERMINATOR);
		return command;
	}
	
	/**
	 ** Return an instruction that will initialize the current Vector Cutter and append <CR><LF>.
	 **/
	public static ByteString InitializeCRLF() {
		ByteString command = new ByteString("IN");
		command.add(TERMINATOR);
		// CR then LF (13, 10) go after the semicolon, so the line is "IN;" followed by a line
		// break.
		command.add(13);
		command.add(10);
		return command;
	}

	/**
	 ** Return an instruction that will set the origin of the current Vector Cutter.
	 **/
	public static ByteString SetOrigin() {
		ByteString command = new ByteString("SO");
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Return an instruction that will select a pen number.
	 **/
	public static ByteString SelectPen(Integer pen) {
		// The 5 only sets the starting size; "SP" plus a pen number and ";" can be longer.
		ByteString command = new ByteString(5);
		command.add("SP");
		// A null pen gives a bare "SP;", and the number follows "SP" with no space, e.g. pen 3
		// gives "SP3;".
		if (pen != null) {
			command.add(pen.toString());
		}
		command.add(TERMINATOR);

		return command;
	}

	/**
	 ** Return an instruction that will start the vector cutter making a page cut.
	 **/
	public static ByteString Page(Integer page) {
		ByteString command = new ByteString("PG");
		if (page != null) {
			// The leading char plus a String makes String concatenation, so page 2 gives "PG 2;".
			// A null page gives "PG;".
			command.add(' '+page.toString());
		}
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Return an instruction that will start the Ultima Vector Cutter making a page cut.
	 **/
	public static ByteString PageForUltima(Integer speed, Integer ramp) {
		ByteString command = new ByteString("PG");
		// The ramp is written only when a speed is given, so a ramp alone is dropped. Speed 30,
		// ramp 5 gives "PG 30,5;".
		if (speed != null) {
			command.add(' '+speed.toString());
			if (ramp != null) {
				command.add(','+ramp.toString());
			}
		}
		command.add(TERMINATOR);

		return command;
	}

	
	/**
	 ** Return an instruction that will set the speed and acceleration of a velocity cutter.
	 **/
	public static ByteString VelocitySelect(Integer speed, Integer ramp) {
		ByteString command = new ByteString("VS");
		// Speed 40, ramp 2 gives "VS 40,2;". A null speed gives the bare query form "VS;".
		if (speed != null) {
			command.add(' '+speed.toString());
			if (ramp != null) {
				command.add(','+ramp.toString());
			}
		}
		command.add(TERMINATOR);
		return command;
	}
	
	/**
	  ** Return an instruction to query the current Velocity Select setting
	 */
	public static ByteString VelocitySelect() {
		ByteString command = new ByteString("VS");
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Return an instruction that will set the speed and acceleration of a velocity cutter.
	 **/
	public static ByteString VelocitySelect(Double speed, Integer ramp) {
		ByteString command = new ByteString("VS");
		if (speed != null) {
			// Double.toString always writes a decimal point, so 40.0 gives "VS 40.0,2;" and not
			// "VS 40,2;".
			command.add(' '+speed.toString());
			if (ramp != null) {
				command.add(','+ramp.toString());
			}
		}
		command.add(TERMINATOR);
		return command;
	}
	

	/**
	 ** Return an instruction that will set the acceleration of the current Vector Cutter.
	 **/
	public static ByteString AccelerationSelect(Integer acceleration, Integer ramp) {
		ByteString command = new ByteString("AS");
		if (acceleration != null) {
			command.add(' '+acceleration.toString());
			if (ramp != null) {
				command.add(','+ramp.toString());
			}
		}
		command.add(TERMINATOR);
		return command;
	}

	/**
	  ** Return an instruction to query the current Acceleration Select setting
	 */
	public static ByteString AccelerationSelect() {
		ByteString command = new ByteString("AS");
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Return an instruction that will set the acceleration of the current Vector Cutter.
	 **/
	public static ByteString AccelerationSelect(Double acceleration, Integer ramp) {
		ByteString command = new ByteString("AS");
		if (acceleration != null) {
			// As with the Double speed, a whole number is written with ".0", e.g. "AS 3.0;".
			command.add(' '+acceleration.toString());
			if (ramp != null) {
				command.add(','+ramp.toString());
			}
		}
		command.add(TERMINATOR);
		return command;
	}
	
	/**
	 ** Return an instruction that will set the force of the current Vector Cutter.
	 **/
	public static ByteString ForceSelect(Integer force, Integer ramp) {
		ByteString command = new ByteString("ZF");
		if (force != null) {
			command.add(' '+force.toString());
			if (ramp != null) {
				command.add(','+ramp.toString());
			}
		}
		command.add(TERMINATOR);
		return command;
	}

	/**
	  ** Return an instruction to query the current Force Select setting
	 */
	public static ByteString ForceSelect() {
		ByteString command = new ByteString("ZF");
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Builds the same ZF command as ForceSelect.
	 **/
	
	public static ByteString ForceSetting(Integer force, Integer ramp) {
		ByteString command = new ByteString("ZF");
		if (force != null) {
			command.add(' '+force.toString());
			if (ramp != null) {
				command.add(','+ramp.toString());
			}
		}
		command.add(TERMINATOR);
		return command;
	}	
	
	
	/**
	 ** Return an instruction that will set the ForceFS of the current Vector Cutter.
	 **/
	public static ByteString ForceFSSelect(Integer force, Integer ramp) {
		ByteString command = new ByteString("FS");
		if (force != null) {
			command.add(' '+force.toString());
			if (ramp != null) {
				command.add(','+ramp.toString());
			}
		}
		command.add(TERMINATOR);
		return command;
	}

	/**
	  ** Return an instruction to query the current ForceFS Select setting
	 */
	public static ByteString ForceFSSelect() {
		ByteString command = new ByteString("FS");
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Set the replot line on X Axis for Tool Offset
	 */
	public static ByteString ToolOffsetSelect(Double offset) {
		ByteString command = new ByteString("TO");
		// The offset must not be null, since toString is called on it directly; 1.5 gives "TO
		// 1.5;".
		command.add(' ' + offset.toString());
		command.add(TERMINATOR);
		return command;
	}
	
	/**
	 ** Get the replot line on X Axis for Tool Offset
	 */
	public static ByteString ToolOffsetSelect() {
		ByteString command = new ByteString("TO");
		command.add(TERMINATOR);
		return command;
	}

	/**
	 ** Return an instruction that switches the laser setting on or off.
	 */
	
	public static ByteString LaserSetting(boolean on) {
		
		
		if (on) {
			ByteString command = new ByteString("LS1");
			command.add(TERMINATOR);
			return command;
		} else {
			ByteString command = new ByteString("LS0");
			command.add(TERMINATOR);
			return command;
		}
			
			
	}
	
	
	public static ByteString ManualTargeting(int frameWidth, int frameHeight,int overlapX, int overlapY){
		// The four numbers follow this prefix, e.g. 100, 200, 5, 6 gives "MP1,100,200,5,6;".
		ByteString command = new ByteString("MP1,");
		command = addTargetPositions(command, frameWidth, frameHeight, overlapX, overlapY);
		return command;
		
	}
	
	public static ByteString AutomaticTargeting(int frameWidth, int frameHeight,int overlapX, int overlapY){
		ByteString command = new ByteString("AL3,");
		command = addTargetPositions(command, frameWidth, frameHeight, overlapX, overlapY);
		return command;
		
	}

	/**
	 * Adds the fields to the given command in place, with commas between them and the terminator
	 * after the last one.
	 */
	private static ByteString addTargetPositions(ByteString command, int frameWidth, int frameHeight,	int overlapX, int overlapY) {
		
		command.add(""+frameWidth + ',');
		command.add(""+frameHeight + ',');
		command.add(""+overlapX + ',');
		command.add(""+overlapY);
		command.add(TERMINATOR);
		return command;		
	}
	
	public static ByteString AutomaticMultiframeTargeting(int numSegments){	
		
		// The file header starts with CR LF, then "@SEGMENTEDFILESTART3;" for three segments, then
		// another CR LF.
		ByteString command = new ByteString("");
		command.add(13).add(10);
		command.add("@SEGMENTEDFILESTART" + numSegments + ';' );
		command.add(13).add(10);
		return command;		
	}
	public static ByteString MultiframeStartSegment(){
			ByteString command = new ByteString("");
			command.add("@SEGMENTSTART1;");
			command.add(13).add(10);
			command.add(13).add(10);
			// Nothing ends this line, so the caller must add any further fields and the
			// terminator.
			command.add("AL5,0,1,0");
			return command;
	}
	//vinyl cutter variant
	public static ByteString MultiframeStartSegmentVC(){
		ByteString command = new ByteString("");
		command.add("@SEGMENTSTART1;");
		command.add(13).add(10);
		command.add(13).add(10);
		command.add("AL5,1,0,0");
		return command;
}
	
	public static ByteString MultiframeNormalSegment(int numSegment){
		
		ByteString command = new ByteString("");
		// Segment labels are one-based here while the AL5 field keeps the zero-based number:
		// numSegment 1 gives "@SEGMENTSTART2;" and "AL5,1,0,0".
		command.add("@SEGMENTSTART" + (numSegment+1) + ';');
		command.add(13).add(10);
		command.add(13).add(10);
		command.add("AL5," +numSegment +",0,0");
		return command;
		
	}
	//vinyl cutter variant: the segment number is used unchanged
	public static ByteString MultiframeNormalSegmentVC(int numSegment){
		
		ByteString command = new ByteString("");
		command.add("@SEGMENTSTART" + numSegment + ';');
		command.add(13).add(10);
		command.add(13).add(10);
		command.add("AL5," +numSegment +",0,0");
		return command;
		
	}
	
	public static ByteString MultiframeStopSegment(int numSegment){
		
		ByteString command = new ByteString("");
		command.add("@SEGMENTSTART" + (numSegment+1) + ';');
		command.add(13).add(10);
		command.add(13).add(10);
		// The same layout as a normal segment, but the last AL5 field is 1 instead of 0.
		command.add("AL5," +numSegment +",0,1");
		return command;
		
	}
	//vinyl cutter variant: the segment number is used unchanged
	public static ByteString MultiframeStopSegmentVC(int numSegment){
		
		ByteString command = new ByteString("");
		command.add("@SEGMENTSTART" + numSegment + ';');
		command.add(13).add(10);
		command.add(13).add(10);
		command.add("AL5," +numSegment +",0,1");
		return command;
		
	}
	
	
	public static ByteString MultiframeSegmentEnd(int numSegment){
		ByteString command = new ByteString("");
		command.add("AL5,2;");
		command.add(13).add(10);
		command.add(13).add(10);
		// As with segment starts, the label is one-based, so numSegment 2 ends with
		// "@SEGMENTEND3;".
		command.add("@SEGMENTEND" + (numSegment+1) + ';');
		command.add(13).add(10);
		command.add(13).add(10);
		return command;
		
	}
	
	/**
	 * Adds ",width,height" with no terminator, for use on the open AL5 line of a segment start.
	 */
	public static ByteString addMultiframeTargetPositions(ByteString command, int frameWidth, int frameHeight){
		command.add("," +frameWidth);
		command.add("," +frameHeight);
		return command;	
	}
	
	
	// @SEGMENTEDFILEEND <cr> and <lf> control characters
	public static ByteString endAutomaticMultiframeTargeting(int numSegments){	
		
		ByteString command = new ByteString("@SEGMENTEDFILEEND");
		// Three segments gives "@SEGMENTEDFILEEND3;" then CR LF.
		command.add(""+numSegments+';');
		command.add(13).add(10);
		return command;		
	}
	//vinyl cutter variant, without a segment count
    public static ByteString endAutomaticMultiframeTargetingVC(){
					 
		ByteString command = new ByteString("@SEGMENTEDFILEEND;");
		command.add(13).add(10);
		return command;		
	}
	
    public static ByteString ProgramStep(boolean tenMicron){	
    	if(tenMicron){
	    	ByteString command = new ByteString("PROGSTEP10");
	    	command.add(TERMINATOR);
	    	return command;
    	} else {
    		ByteString command = new ByteString("PROGSTEP25");
	    	command.add(TERMINATOR);
	    	return command;
    	}
    }
}
