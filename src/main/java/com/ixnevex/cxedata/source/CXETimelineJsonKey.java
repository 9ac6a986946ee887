/*
 * Collects the JSON key strings for timeline data as constants, grouped by the inline comments
 * into timeline, track and clip keys, then later position and alignment keys. The class has no
 * methods and no mutable state. Only code in the same package can reach these constants, because
 * the class itself is not public. JSON object keys are matched exactly, so the string value, not
 * the constant's name, decides which field a lookup finds.
 */
package com.ixnevex.cxedata.source;

/**
 * Mainly for time parsing json key
 */
class CXETimelineJsonKey
{
	/**
	 * Differs from the value of jsonKeySetTimelineTemplatetransitionFx only in letter case
	 * ("transitionfx" against "transitionFx"), so the two constants name two separate keys.
	 */
	public static  final	String			jsonKeyTransitionFx = 			"transitionfx";

	public static	final	String			jsonKeySetTimelineTemplateParameter = 		"timelineSetTimelineTemplateParameter";
	/**
	 * Holds "transitionFx" with a capital F, unlike jsonKeyTransitionFx above.
	 */
	public static	final	String			jsonKeySetTimelineTemplatetransitionFx = 	"transitionFx";

	/**
	 * Plural "fxs" is a separate key from the singular transition keys above.
	 */
	public static	final	String			jsonKeyFxs = 	"fxs";
	//Timeline
	public static	final	String			jsonKeyId = "id";
	public static	final	String			jsonKeyName = "name";
	public static	final	String			jsonKeyTracks = "tracks";
	public static	final	String			jsonKeySpeed = "speed";
	public static	final	String			jsonKeyBackground = "background";
	/**
	 * The stored string is "fliter", so a document has to spell the key that way for this constant
	 * to find it.
	 */
	public static	final	String			jsonKeyFilter = "fliter";
	public static	final	String			jsonKeyVolume = "volume";

	//cxeTracks
	public static	final	String			jsonKeyClips = "clips";
	/**
	 * The key string is "bAnimation", with a lowercase b prefix that is part of the match.
	 */
	public static	final	String			jsonKeyIsAnimation = "bAnimation";

	//cxeClip
	public static	final	String			jsonKeyCliptype = "cliptype";
	public static	final	String			jsonKeyMatte = "matte";
	public static	final	String			jsonKeyBeginTime = "begintime";
	public static	final	String			jsonKeyDuration = "duration";
	/**
	 * Holds the same string "duration" as jsonKeyDuration, so either constant reads or writes the
	 * same field.
	 */
	public static	final	String			jsonKeyduration = "duration";
	public static	final	String			jsonKeyPhysicalduration = "physicalduration";
	public static	final	String			jsonKeytextureName = "texturename";
	public static	final	String			jsonKeyTrimIn = "trimin";
	public static	final	String			jsonKeyTrimOut = "trimout";
	public static	final	String			jsonKeyTransitionIn = "transitionin";
	public static	final	String			jsonKeyTransitionOut = "transitionout";
	public static	final	String			jsonKeyZoom = "zoom";
	public static	final	String			jsonKeyPosition= "position";
	public static	final	String			jsonKeyRadius= "radius";
	public static	final	String			jsonKeyAddress= "address";
	public static	final	String			jsonKeyGeoinformation= "geoinformation";
	public static	final	String			jsonKeyLatitude= "latitude";
	public static	final	String			jsonKeyLongitude= "longitude";
	public static	final	String			jsonKeyDirection= "direction";
	public static	final	String			jsonKeyDate = "date";
	public static	final	String			jsonKeyLeft= "left";
	public static	final  	String      	jsonKeyText = "text";
	public static	final  	String      	jsonKeySize = "size";
	public static	final  	String          jsonKeyFontName  	= "fontname";
	public static	final  	String          jsonKeyFontColor    = "fontcolor";
	public static	final  	String          jsonKeyFontSize    = "fontsize";
	public static	final  	String      	jsonKeyColor = "color";

	/**
	 * Unlike the all-lowercase keys around them, the shadow and alpha keys below use mixed case
	 * ("shadowOffset", "Shadowopacity", "KeepAlpha", "StencilImage"), and a lookup has to match
	 * that case exactly.
	 */
	public static	final  	String          jsonKeyStrokeColor = "strokecolor";
	public static	final  	String          jsonKeyStrokeWidth = "strokewidth";
	public static	final  	String          jsonKeyShadowColor = "shadowcolor";
	public static	final  	String          jsonKeyShadowOffset = "shadowOffset";
	/**
	 * The capital S is only at the start here ("Shadowopacity"), which differs from the casing of
	 * "shadowOffset" on the line above.
	 */
	public static	final  	String          jsonKeyShadowOpacity = "Shadowopacity";
	public static	final  	String          jsonKeyKeepAlpha	= "KeepAlpha";
	public static	final  	String          jsonKeyStencilImage	= "StencilImage";
	public static	final  	String          jsonKeyCenter = "center";
	public static	final  	String          jsonKeyBlurRadius = "blurradius";

	public static	final	String			jsonKeyUrl = "url";
	public static	final	String			jsonKeyTop = "top";
	public static	final	String			jsonKeyLocalIdentify = "localidentify";

	/**
	 * These text keys use camelCase, so "textAlign" would not match a document written as
	 * "textalign".
	 */
	public static	final	String			jsonKeyTextAlign = "textAlign";
	public static	final	String			jsonKeyTextEditable = "textEditable";
	public static	final	String			jsonKeyTextNuberofLines = "textNumberofLines";
	public static	final	String			jsonKeyTextRoate = "textRoate";
	public static	final	String			jsonKeyTextSizeFit = "textSizeFit";

	public static	final	String			jsonKeyKey = "key";
	public static	final	String			jsonKeyProgress = "progress";
	public static	final	String			jsonKeyType = "type";
	public static	final	String			jsonKeyBottom = "bottom";
	public static	final	String			jsonKeyRight = "right";
	public static	final	String			jsonKeyWidth = "width";
	public static	final	String			jsonKeyHeight = "height";
	public static	final	String			jsonKeyMVSize = "mvSize";
	/**
	 * The value is "mvSizeWidth", spelled out in full.
	 */
	public static	final	String			jsonKeyMVSizeWitdh = "mvSizeWidth";
	public static	final	String			jsonKeyMVSizeHeight = "mvSizeHeight";
	public static	final	String			jsonKeyDisplayType = "displaytype";
	/**
	 * Maps to the plain key "objects".
	 */
	public static	final	String			jsonKeyCGObject = "objects";

	public static	final	String			jsonKeyCGScaleX = "cgscalex";
	public static	final	String			jsonKeyCGScaleY = "cgscaley";
	public static	final	String			jsonKeyCGTranslationX = "cgtranslationx";
	public static	final	String			jsonKeyCGTranslationY = "cgtranslationy";
	public static	final	String			jsonKeyCGRotation = "cgrotation";
	public static	final	String			jsonKeyRect = "rect";
	/**
	 * The trailing underscore is part of the stored string "rectKeyFrames_".
	 */
	public static	final	String			jsonKeyRectKeyFrames = "rectKeyFrames_";

	/**
	 * "cxecliptype" is a different key from the plain "cliptype" held by jsonKeyCliptype.
	 */
	public static	final	String			jsonKeyCXECliptype = "cxecliptype";
	public static	final	String			jsonKeySimpleParam = "simpleparam";

	/**
	 * The two image_crop keys use underscores and mixed case, so each must be matched character
	 * for character.
	 */
	public static	final	String			jsonKeyImageCropIsFullScreen = "image_crop_isfull_screen";
	public static	final	String			jsonKeyImageCropIsAction = "image_crop_isAction";
	/**
	 * Maps to the key "imageName".
	 */
	public static	final	String			jsonKeyImagePath = "imageName";

	/////////////////////////////////////////////////////
	//cg new param
	public static	final	String			jsonKeyX = "x";
	/**
	 * Pairs with jsonKeyX as the coordinate keys added for the newer parameters.
	 */
	public static	final	String			jsonKeyY = "y";

	/////////////////////////////////////////////////////
	//cg new uielement alignment
	public static	final	String			jsonKeyPositions = "positions";
	public static	final	String			jsonKeyOpacity = "opacity";
	public static	final	String			jsonKeyTile = "tile";
	public static	final	String			jsonKeyTopLeft = "topleft";
	/**
	 * Last of the alignment keys; "topleft" is all lowercase, unlike the camelCase text keys.
	 */
	public static	final	String			jsonKeyBounds = "bounds";

}
