package es.qualavex.libraries.maps;

/**
 * Chooses which Address fields convert lists.
 */
public enum TipoDireccion {
    DIRECCION_CORTA, DIRECCION_MEDIA, DIRECCION_LARGA, DIRECCION_COMPLETA,
    DIRECCION_LUGAR, DIRECCION_LUGAR_COMPLETA
}
