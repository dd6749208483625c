package onyx.cutserver;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.Viewer;

import de.raida.cad.loader.dxfloader.DXFLoader;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.media.j3d.Alpha;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.Material;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.swing.JDialog;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileUtils;

/**
 * Modal dialog that loads the bundled DXF model and shows it spinning above a block of 3D text.
 */
public class DXFDialog extends JDialog
{
	SimpleUniverse simpleU;

	/** Setup the GUI */
	private void setup()
	{
		getContentPane().setLayout(new BorderLayout());
		setSize(400, 500);

		// surpress user input
		setModal(true);

		// Create a Canvas3D, then attach to a scenegraph 
		Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
		getContentPane().add("Center", canvas);

		// Returns null when the resource, the temp file or the DXF load fails; the dialog then
		// opens with an empty canvas and no universe.
		BranchGroup scene = createSceneGraph();

		if (scene != null)
		{
			// Compiling freezes every node without an explicit capability, so nodes changed later
			// need their capability bits set before this call.
			scene.compile();

			// Create a simple universe
			simpleU = new SimpleUniverse(canvas);

			// This will move the ViewPlatform back a bit so the
			// objects in the scene can be viewed.
			simpleU.getViewingPlatform().setNominalViewingTransform();

			// add the scene to the universe
			simpleU.addBranchGraph(scene);
		}

		setResizable(false);

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Null when the scene failed to build, so closing must not touch the universe.
				if (simpleU != null)
				{
					Viewer v = simpleU.getViewer();
					if (v != null)
					{
						View vw = v.getView();
						if (vw != null)
						{
							// Detaching canvases before cleanup keeps the renderer from drawing
							// into a canvas whose dialog is going away.
							vw.removeAllCanvas3Ds();
						}
					}
					simpleU.removeAllLocales();
					simpleU.cleanup();
				}
			}
		});
	}

	/** Create a DXFDialog not bound to any other GUI. */
	public DXFDialog()
	{
		setup();
	}

	/** Create a DXFDialog bound to the given Frame. */
	public DXFDialog(Frame fr)
	{
		// Layout has to finish in setup() before centring, since setLocationRelativeTo uses the
		// dialog's size.
		setup();
		setLocationRelativeTo(fr);
	}

	/** Create a DXFDialog bound to the given Dialog. */
	public DXFDialog(Dialog dg)
	{
		setup();
		setLocationRelativeTo(dg);
	}

	/** Standalone program entry point for testing and debugging. */
	public static void main(String[] args)
	{
		DXFDialog dxfTest = new DXFDialog();
		dxfTest.setVisible(true);
	}

	// ---------------------------------------------
	/**
	 * Boolean setting that controls whether the model is rendered
	 * as Gouraud-shaded, or WireFrame.
	 */
	private static final boolean bShadedModel = true;

	/** Build the scene-graph for this test program. */
	private BranchGroup createSceneGraph()
	{
		DXFLoader dxf = new DXFLoader();
		// The loader reads only from a file path, so the bundled resource is copied to a temp file
		// first.
		InputStream tmpInput = DXFDialog.class.getResourceAsStream("resources/scissors.dxf");
		if (tmpInput == null)
		{
			return null;
		}

		File tmpFile = null;
		try
		{
			// Only the directory itself is created; a missing parent makes mkdir fail and
			// createTempFile then throws into the catch below.
			File baseDir = new File(OnyxApp.getProperty("temp_dir"));
			if (!baseDir.exists())
			{
				baseDir.mkdir();
			}

			tmpFile = File.createTempFile("ONX", null, baseDir);
		}
		catch (IOException e)
		{
			return null;
		}

		FileUtils.write(tmpInput, tmpFile);

		// The temp file is deleted as soon as the load returns, so the loader must not read from
		// it later.
		boolean loaded = dxf.loadFile(tmpFile.getAbsolutePath());
		FileUtils.deleteDir(tmpFile);
		if (!loaded)
		{
			return null;
		}

		// Create our Switch to hold the scene graph.
		Switch swe = dxf.getSwitch(true, !bShadedModel);

		// It's important to immedietly set the display state
		// of the switch-group to the global bShadeModel so that
		// all layers are set to the same state.
		swe.setWhichChild(
			bShadedModel ? Switch.CHILD_ALL : Switch.CHILD_NONE);

		// Show the layers
		swe.setChildMask(dxf.getLayerMask());

		// add it to a BranchGroup for the scene graph
		BranchGroup scene = new BranchGroup();
		scene.addChild(swe);

		// add a mouse rotator to the TransformGroup
		// that will rotate the entire model
		TransformGroup mainTG = new TransformGroup();
		// Read and write capabilities let MouseRotate read the current transform and replace it
		// after the graph is compiled.
		mainTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		mainTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		mainTG.addChild(scene);

		MouseRotate mouserotate = new MouseRotate();
		mouserotate.setTransformGroup(mainTG);
		// A default BoundingBox spans -1 to 1 on each axis; the behaviour only runs while the view
		// platform lies inside it.
		mouserotate.setSchedulingBounds(new BoundingBox());
		scene.addChild(mouserotate);

		// ---------------------------------------------------
		// This is just a bit of animation to make the
		// initial view of the model a bit more interesting

		// graph of all geometry
		BranchGroup scene2 = new BranchGroup();

		// add the object
		TransformGroup spinTG = new TransformGroup();
		// RotationInterpolator writes this transform on every frame, so write access is required
		// here.
		spinTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		spinTG.addChild(mainTG);

		// trim our model a bit
		Transform3D t = new Transform3D();
		// The rotation and translation apply around the spinning model and move it left, leaving
		// the right side free for the text column.
		t.rotZ(0.1);
		t.setTranslation(new Vector3f(-0.6f, 0f, 0f));
		TransformGroup shrinkTG = new TransformGroup(t);
		shrinkTG.addChild(spinTG);
		scene2.addChild(shrinkTG);

		// Create a new Behavior object that will perform the rotation
		// Interpolator: loops forever, one full turn every 4 seconds.
		Alpha rotationAlpha = new Alpha(-1, 4000);

		// Behavior:
		RotationInterpolator rotator = new RotationInterpolator(rotationAlpha, spinTG);

		// Bounds, determines when shape should spin.
		// TODO: where can we get the bounds of the shape?
		BoundingSphere bounds = new BoundingSphere();
		rotator.setSchedulingBounds(bounds);
		// add the behavior to the scene graph
		spinTG.addChild(rotator);
		// ---------------------------------------------------

		// Optional... Add some lights to the scene...
		{
			// A bounding leaf for the light and behavior
			BoundingBox lightBounds = new BoundingBox();
			{
				// Both lights use a default bounding box, so geometry outside the unit cube stays
				// unlit.
				AmbientLight ambLight = new AmbientLight(new Color3f(0.5f, 0.2f, 0.2f));
				ambLight.setInfluencingBounds(lightBounds);
				scene2.addChild(ambLight);
			}
			{
				DirectionalLight directional = new DirectionalLight(new Color3f(1f, 1f, 1f), new Vector3f(0f, 0f, -1f));
				directional.setInfluencingBounds(lightBounds);
				scene2.addChild(directional);
			}
		}

		Font3D logoFont = new Font3D(new Font("Helvetica", Font.ITALIC, 2), new FontExtrusion());
		Font3D nameFont = new Font3D(new Font("Helvetica", Font.ITALIC, 1), new FontExtrusion());
		Font3D titleFont = new Font3D(new Font("Helvetica", Font.ITALIC, 1), new FontExtrusion());

		Material headingMaterial = new Material(new Color3f(0.57f, 0.40f, 0.0f), new Color3f(0, 0, 0),
			new Color3f(0.22f, 0.15f, 0.0f), new Color3f(0.71f, 0.70f, 0.56f), 0.16f);

		Material nameMaterial = new Material(new Color3f(0.30f, 0.30f, 0.35f), new Color3f(0, 0, 0),
			new Color3f(0.30f, 0.30f, 0.50f), new Color3f(0.70f, 0.70f, 0.80f), 0.09f);

		Material titleMaterial = new Material(new Color3f(0.33f, 0.26f, 0.23f), new Color3f(0, 0, 0),
			new Color3f(0.50f, 0.11f, 0f), new Color3f(0.95f, 0.73f, 0f), 0.93f);

		Text3D logoText = new Text3D(logoFont, "CutServer", new Point3f(0f, 6f, -0.1f), Text3D.ALIGN_CENTER,
			Text3D.PATH_RIGHT);

		Shape3D logoLabelShape = new Shape3D(logoText);

		{
			Appearance app = new Appearance();
			app.setMaterial(headingMaterial);
			logoLabelShape.setAppearance(app);
		}

		Appearance nameAppearance = new Appearance();
		nameAppearance.setMaterial(nameMaterial);

		Appearance titleAppearance = new Appearance();
		titleAppearance.setMaterial(titleMaterial);

		Transform3D fit = new Transform3D();
		fit.rotX(-0.05);
		// A scale of 0.15 turns font units into scene units; the logo at y=6 ends up near y=0.9,
		// inside the default view.
		fit.setScale(0.15);

		TransformGroup textTF = new TransformGroup(fit);
		textTF.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		textTF.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);

		BranchGroup textGroup = new BranchGroup();
		textGroup.addChild(logoLabelShape);

		// The array size has to match the number of entries filled below, or the loop reaches a
		// null element.
		TextEntry textEntries[] = new TextEntry[13];

		int i = 0;

		textEntries[i++] = new TextEntry("Project Manager", titleFont, titleAppearance);
		textEntries[i++] = new TextEntry("Pat Rowell", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("Developers", titleFont, titleAppearance);
		textEntries[i++] = new TextEntry("Jamie Fenwick", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("Robin Ashdale", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("Casey Lornett", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("Morgan Tavish", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("Drew Halvorsk", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("S.K. Orrindale", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("", nameFont, nameAppearance);
		textEntries[i++] = new TextEntry("QA", titleFont, titleAppearance);
		textEntries[i++] = new TextEntry("Lee Varmont", nameFont, nameAppearance);

		for (i = 0; i < textEntries.length; i++)
		{
			// Rows go down 0.85 units each, from y=4.5 for entry 0 to y=4.5-0.85*12=-5.7 for entry
			// 12, before scaling.
			Text3D text = new Text3D(textEntries[i].font3D, textEntries[i].text, new Point3f(2f, 4.5f - (0.85f * i),
				-0.1f), Text3D.ALIGN_CENTER, Text3D.PATH_RIGHT);

			Shape3D textShape = new Shape3D(text);
			textShape.setAppearance(textEntries[i].appearance);
			textGroup.addChild(textShape);
		}

		textTF.addChild(textGroup);

		scene2.addChild(textTF);

		return scene2;
	}

	/**
	 * One line of the credits text together with the font and appearance it is drawn with.
	 */
	static class TextEntry
	{
		/** The String to render */
		String text;

		/** The Font3D to render this String in. */
		Font3D font3D;

		/** The Appearance to render it in */
		Appearance appearance;

		TextEntry(String txt, Font3D thisFont3D, Appearance thisAppearance)
		{
			text = txt;
			font3D = thisFont3D;
			appearance = thisAppearance;
		}
	}
}
