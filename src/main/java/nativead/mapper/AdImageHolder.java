package nativead.mapper;

/**
 * A native ad's icon, as the mapper hands it in.
 */
public interface AdImageHolder {
}
