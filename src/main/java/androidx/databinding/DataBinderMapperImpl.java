package androidx.databinding;

/**
 * The app's binder mapper, which DataBindingUtil loads by this name (the data binding compiler's
 * generated class): the app module's mapper, which brings in its libraries' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.renvozo.dalvovia.DataBinderMapperImpl());
  }
}
