/*
 * Stand-in for the HIMSA audiometric-standard JAXB classes (package schema), which no registry serves.
 * Transducer and ear a signal is presented on.
 */
package schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SignalOutputType")
@XmlEnum
public enum SignalOutputType {
    @XmlEnumValue("AirConductorLeft")
    AIR_CONDUCTOR_LEFT,
    @XmlEnumValue("AirConductorRight")
    AIR_CONDUCTOR_RIGHT,
    @XmlEnumValue("AirConductorBinaural")
    AIR_CONDUCTOR_BINAURAL,
    @XmlEnumValue("BoneConductorLeft")
    BONE_CONDUCTOR_LEFT,
    @XmlEnumValue("BoneConductorRight")
    BONE_CONDUCTOR_RIGHT,
    @XmlEnumValue("BoneConductorBinaural")
    BONE_CONDUCTOR_BINAURAL,
    @XmlEnumValue("FreeFieldLeft")
    FREE_FIELD_LEFT,
    @XmlEnumValue("FreeFieldRight")
    FREE_FIELD_RIGHT,
    @XmlEnumValue("FreeFieldBinaural")
    FREE_FIELD_BINAURAL,
    @XmlEnumValue("InsertPhoneLeft")
    INSERT_PHONE_LEFT,
    @XmlEnumValue("InsertPhoneRight")
    INSERT_PHONE_RIGHT,
    @XmlEnumValue("InsertPhoneBinaural")
    INSERT_PHONE_BINAURAL;
}
