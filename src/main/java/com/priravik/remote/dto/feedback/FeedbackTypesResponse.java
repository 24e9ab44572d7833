package com.priravik.remote.dto.feedback;

import domain.FeedbackType;
import com.priravik.remote.dto.ApiResponse;
import com.priravik.remote.dto.ResponseMeta;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.JsonNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Response body with nine serial elements: the six shared with ApiResponse at indices 0 to 5, then
 * types, warning and helpUrl at 6, 7 and 8. Instances come from the mask-taking constructor below.
 */
@Serializable
public final class FeedbackTypesResponse extends ApiResponse {
   /**
    * Static access point for this class's serializer.
    */
   public static final FeedbackTypesResponse.Companion Companion = new FeedbackTypesResponse.Companion((DefaultConstructorMarker)null);
   /**
    * Indexed by element position. Only slot 6, the serializer for the Type list, is filled,
    * because every other element is written with a serializer named at the call site.
    */
   private static final KSerializer[] childSerializers;
   /**
    * Never null after construction, because element 6 is required. hashCode relies on that.
    */
   private final List<Type> types;
   /**
    * Travels on the wire under the element name KnownIssues at index 7. It is null when absent.
    */
   private final String warning;
   /**
    * Element 8, HelpUrl. It is null when absent.
    */
   private final String helpUrl;

   /**
    * seen is the mask of elements actually read, e.g. 64 for Types, 128 for KnownIssues and 256
    * for HelpUrl. The same mask and the six inherited values go to ApiResponse first.
    */
   public FeedbackTypesResponse(int seen, boolean s, String m, Long id, ApiResponse.ResponseCode responseCode, ResponseMeta meta, ApiResponse.ResponseStatus additionalData, List types, String warning, String helpUrl, SerializationConstructorMarker serializationConstructorMarker) {
      super(seen, s, m, id, responseCode, meta, additionalData, serializationConstructorMarker);
      // element 6 ("Types") is the only required one
      if ((seen & 64) != 64) {
         // Throws with the mask and descriptor so the error can name the missing element. Nothing
         // below runs in that case.
         PluginExceptionsKt.throwMissingFieldException(seen, 64, FeedbackTypesResponse.$serializer.INSTANCE.getDescriptor());
      }

      this.types = types;
      // An absent optional element gets its default instead of whatever placeholder the decoder
      // passed in. Example: seen = 64 | 256 keeps helpUrl but forces warning to null.
      if ((seen & 128) == 0) {
         this.warning = null;
      } else {
         this.warning = warning;
      }

      if ((seen & 256) == 0) {
         this.helpUrl = null;
      } else {
         this.helpUrl = helpUrl;
      }
   }

   /**
    * Writes elements in index order. The inherited elements 0 to 5 go first through ApiResponse,
    * then the list at 6, which is always written.
    */
   public static final void write$Self$domain_release(FeedbackTypesResponse self, CompositeEncoder output, SerialDescriptor serialDesc) {
      ApiResponse.write$Self(self, output, serialDesc);
      KSerializer[] serializers = childSerializers;
      output.encodeSerializableElement(serialDesc, 6, serializers[6], self.types);
      // A null warning is skipped unless the encoder asks for defaults, so no KnownIssues entry
      // appears for it in that case.
      if (output.shouldEncodeElementDefault(serialDesc, 7) || self.warning != null) {
         output.encodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, self.warning);
      }

      // Same rule for HelpUrl at index 8.
      if (output.shouldEncodeElementDefault(serialDesc, 8) || self.helpUrl != null) {
         output.encodeNullableSerializableElement(serialDesc, 8, StringSerializer.INSTANCE, self.helpUrl);
      }

   }

   /**
    * Compares only types, warning and helpUrl. Inherited ApiResponse values take no part, so two
    * responses that differ only there count as equal.
    */
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FeedbackTypesResponse)) {
         return false;
      } else {
         FeedbackTypesResponse response = (FeedbackTypesResponse)other;
         // Intrinsics.areEqual treats two nulls as equal and never throws on null.
         if (!Intrinsics.areEqual(this.types, response.types)) {
            return false;
         } else if (!Intrinsics.areEqual(this.warning, response.warning)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.helpUrl, response.helpUrl);
         }
      }
   }

   public final String getHelpUrl() {
      return this.helpUrl;
   }

   public final String getWarning() {
      return this.warning;
   }

   /**
    * Matches equals by hashing the same three fields, with null counting as 0. Example: an empty
    * types list (hash 1) with no warning and no helpUrl gives (1 * 31 + 0) * 31 + 0 = 961.
    */
   public int hashCode() {
      // types is dereferenced directly because the constructor only completes when element 6 was
      // read.
      int typesHash = this.types.hashCode();
      String value = this.warning;
      int helpUrlHash = 0;
      int warningHash;
      if (value == null) {
         warningHash = 0;
      } else {
         warningHash = value.hashCode();
      }

      value = this.helpUrl;
      if (value != null) {
         helpUrlHash = value.hashCode();
      }

      return (typesHash * 31 + warningHash) * 31 + helpUrlHash;
   }

   /**
    * Converts every Type, in list order, into a domain FeedbackType. An empty types list yields an
    * empty list.
    */
   public final List<FeedbackType> toDomain() {
      Iterable types = (Iterable)this.types;
      // types is a List, so collectionSizeOrDefault returns its exact size and the ArrayList is
      // sized up front.
      Collection result = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(types, 10)));
      Iterator iterator = types.iterator();

      while(iterator.hasNext()) {
         Object item = iterator.next();
         Type type = (Type)item;
         // Each Type converts its own prompts, so the whole tree is mapped in one pass.
         result.add(type.toDomain());
      }

      return (List)result;
   }

   public String toString() {
      List types = this.types;
      String warning = this.warning;
      String helpUrl = this.helpUrl;
      return "FeedbackTypesResponse(types=" + types + ", warning=" + warning + ", helpUrl=" + helpUrl + ")";
   }

   static {
      // Length 9 matches the descriptor's element count, so indices line up with descriptor
      // positions. The list serializer wraps Type.$serializer, so each entry of Types is read as a
      // Type.
      KSerializer[] serializers = new KSerializer[]{null, null, null, null, null, null, new ArrayListSerializer((KSerializer)FeedbackTypesResponse.Type.$serializer.INSTANCE), null, null};
      childSerializers = serializers;
   }

   /**
    * One feedback type with Id (0), Name (1), Description (2) and Prompts (3). The last two are
    * optional.
    */
   @Serializable
   public static final class Type {
      public static final FeedbackTypesResponse.Type.Companion Companion = new FeedbackTypesResponse.Type.Companion((DefaultConstructorMarker)null);
      /**
       * Only slot 3, the serializer for the prompt list, is filled.
       */
      private static final KSerializer[] childSerializers;
      private final long id;
      private final String name;
      private final String description;
      private final List<Prompt> prompts;

      /**
       * Mask bits are 1 for Id, 2 for Name, 4 for Description and 8 for Prompts. Example: seen = 3
       * keeps id and name and gives description and prompts their defaults.
       */
      public Type(int seen, long id, String name, String description, List prompts, SerializationConstructorMarker serializationConstructorMarker) {
         // "Id" and "Name" are required
         if ((seen & 3) != 3) {
            // Example: a Type with only Id gives seen = 1, and 1 & 3 = 1, so this throws.
            PluginExceptionsKt.throwMissingFieldException(seen, 3, FeedbackTypesResponse.Type.$serializer.INSTANCE.getDescriptor());
         }

         this.id = id;
         this.name = name;
         if ((seen & 4) == 0) {
            this.description = "";
         } else {
            this.description = description;
         }

         if ((seen & 8) == 0) {
            this.prompts = (List)CollectionsKt.emptyList();
         } else {
            this.prompts = prompts;
         }
      }

      /**
       * Id and Name are always written. Description and Prompts are left out when they equal their
       * defaults, unless the encoder asks for defaults, so a defaulted value round-trips as an
       * absent element.
       */
      public static final void write$Self$domain_release(FeedbackTypesResponse.Type self, CompositeEncoder output, SerialDescriptor serialDesc) {
         KSerializer[] serializers = childSerializers;
         output.encodeLongElement(serialDesc, 0, self.id);
         output.encodeStringElement(serialDesc, 1, self.name);
         if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.description, "")) {
            output.encodeStringElement(serialDesc, 2, self.description);
         }

         // The check uses list equality, so any empty list counts as the default and is skipped,
         // not just the shared instance.
         if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.prompts, CollectionsKt.emptyList())) {
            output.encodeSerializableElement(serialDesc, 3, serializers[3], self.prompts);
         }

      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof FeedbackTypesResponse.Type)) {
            return false;
         } else {
            FeedbackTypesResponse.Type type = (FeedbackTypesResponse.Type)other;
            if (this.id != type.id) {
               return false;
            } else if (!Intrinsics.areEqual(this.name, type.name)) {
               return false;
            } else if (!Intrinsics.areEqual(this.description, type.description)) {
               return false;
            } else {
               return Intrinsics.areEqual(this.prompts, type.prompts);
            }
         }
      }

      /**
       * Every field is non-null after construction, so all four are hashed directly. Long.hashCode
       * folds the 64-bit id into an int.
       */
      public int hashCode() {
         return ((Long.hashCode(this.id) * 31 + this.name.hashCode()) * 31 + this.description.hashCode()) * 31 + this.prompts.hashCode();
      }

      /**
       * Builds the domain object from id, name, description and the converted prompts, keeping
       * prompt order.
       */
      public final FeedbackType toDomain() {
         long id = this.id;
         String name = this.name;
         String description = this.description;
         Iterable prompts = (Iterable)this.prompts;
         Collection result = (Collection)(new ArrayList(CollectionsKt.collectionSizeOrDefault(prompts, 10)));
         Iterator iterator = prompts.iterator();

         while(iterator.hasNext()) {
            Object item = iterator.next();
            FeedbackTypesResponse.Prompt prompt = (FeedbackTypesResponse.Prompt)item;
            result.add(prompt.toDomain());
         }

         return new FeedbackType(id, name, description, (List)result);
      }

      public String toString() {
         long id = this.id;
         String name = this.name;
         String description = this.description;
         List prompts = this.prompts;
         return "Type(id=" + id + ", name=" + name + ", description=" + description + ", prompts=" + prompts + ")";
      }

      static {
         // Length 4 matches the four Type elements. Slot 3 wraps Prompt.$serializer.
         KSerializer[] serializers = new KSerializer[]{null, null, null, new ArrayListSerializer((KSerializer)FeedbackTypesResponse.Prompt.$serializer.INSTANCE)};
         childSerializers = serializers;
      }

      /**
       * Stateless singleton that reads and writes Type through its descriptor.
       */
      public static final class $serializer implements GeneratedSerializer {
         public static final FeedbackTypesResponse.Type.$serializer INSTANCE;
         private static final PluginGeneratedSerialDescriptor descriptor;

         private $serializer() {
         }

         /**
          * Rejects null arguments, then brackets the element writes between beginStructure and
          * endStructure, which the encoder needs to open and close the object.
          */
         public void serialize(Encoder encoder, FeedbackTypesResponse.Type value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            FeedbackTypesResponse.Type.write$Self$domain_release(value, output, desc);
            output.endStructure(desc);
         }

         /**
          * Bridge for the untyped KSerializer interface. A value of any other class fails the
          * cast.
          */
         public void serialize(Encoder encoder, Object value) {
            this.serialize(encoder, (FeedbackTypesResponse.Type)value);
         }

         /**
          * Reads Type elements into locals and builds the object through the mask constructor,
          * which enforces required elements and fills defaults.
          */
         public FeedbackTypesResponse.Type deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            KSerializer[] serializers = FeedbackTypesResponse.Type.childSerializers;
            String name = null;
            List prompts = null;
            String description = null;
            long id = 0L;
            int seen = 0;
            // The decoder reports sequential mode only when it delivers every element in index
            // order. All four elements are then read without lookup, and the mask is set to 15,
            // all four bits.
            if (input.decodeSequentially()) {
               id = input.decodeLongElement(desc, 0);
               name = input.decodeStringElement(desc, 1);
               description = input.decodeStringElement(desc, 2);
               prompts = (List)input.decodeSerializableElement(desc, 3, serializers[3], (Object)null);
               seen = 15;
            } else {
               boolean reading = true;

               while(reading) {
                  // The decoder maps the next key to its descriptor index. -1 means the structure
                  // has ended.
                  int index = input.decodeElementIndex(desc);
                  switch(index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     id = input.decodeLongElement(desc, 0);
                     seen |= 1;
                     break;
                  case 1:
                     name = input.decodeStringElement(desc, 1);
                     seen |= 2;
                     break;
                  case 2:
                     description = input.decodeStringElement(desc, 2);
                     seen |= 4;
                     break;
                  case 3:
                     prompts = (List)input.decodeSerializableElement(desc, 3, serializers[3], (Object)prompts);
                     seen |= 8;
                     break;
                  default:
                     // Any index outside 0 to 3 aborts decoding of this Type.
                     throw new UnknownFieldException(index);
                  }
               }
            }

            // Must run after the last element so the decoder can finish the object. It does not
            // run if an exception leaves the loop.
            input.endStructure(desc);
            return new FeedbackTypesResponse.Type(seen, id, name, description, prompts, (SerializationConstructorMarker)null);
         }

         /**
          * One serializer per element in descriptor order. This order must stay in step with the
          * addElement calls below.
          */
         public KSerializer[] childSerializers() {
            KSerializer promptsSerializer = FeedbackTypesResponse.Type.childSerializers[3];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{(KSerializer)LongSerializer.INSTANCE, stringSerializer, stringSerializer, promptsSerializer};
         }

         public SerialDescriptor getDescriptor() {
            return descriptor;
         }

         /**
          * Type has no type parameters, so the library default applies.
          */
         public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
         }

         static {
            // Creates the singleton, then describes the four elements under their wire names. The
            // count 4 given to the descriptor must equal the number of addElement calls.
            FeedbackTypesResponse.Type.$serializer serializer = new FeedbackTypesResponse.Type.$serializer();
            INSTANCE = serializer;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbackTypesResponse.Type", (GeneratedSerializer)serializer, 4);
            // The boolean marks an element as optional. Id and Name are not optional, so they must
            // appear in the input.
            serialDesc.addElement("Id", false);
            serialDesc.addElement("Name", false);
            serialDesc.addElement("Description", true);
            serialDesc.addElement("Prompts", true);
            descriptor = serialDesc;
         }
      }

      /**
       * Gives callers the Type serializer through Type.Companion.serializer().
       */
      public static final class Companion {
         private Companion() {
         }

         public final KSerializer serializer() {
            return (KSerializer)FeedbackTypesResponse.Type.$serializer.INSTANCE;
         }

         /**
          * Public entry that delegates to the private constructor and ignores the marker.
          */
         public Companion(DefaultConstructorMarker marker) {
            this();
         }
      }
   }

   /**
    * A prompt pairs a name with a URL. Both elements are always written and must always be read.
    */
   @Serializable
   public static final class Prompt {
      public static final FeedbackTypesResponse.Prompt.Companion Companion = new FeedbackTypesResponse.Prompt.Companion((DefaultConstructorMarker)null);
      private final String name;
      private final String url;

      /**
       * Mask bits are 1 for Name and 2 for Url.
       */
      public Prompt(int seen, String name, String url, SerializationConstructorMarker serializationConstructorMarker) {
         // both elements are required
         if ((seen & 3) != 3) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, FeedbackTypesResponse.Prompt.$serializer.INSTANCE.getDescriptor());
         }

         this.name = name;
         this.url = url;
      }

      public static final void write$Self$domain_release(FeedbackTypesResponse.Prompt self, CompositeEncoder output, SerialDescriptor serialDesc) {
         output.encodeStringElement(serialDesc, 0, self.name);
         output.encodeStringElement(serialDesc, 1, self.url);
      }

      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof FeedbackTypesResponse.Prompt)) {
            return false;
         } else {
            FeedbackTypesResponse.Prompt prompt = (FeedbackTypesResponse.Prompt)other;
            if (!Intrinsics.areEqual(this.name, prompt.name)) {
               return false;
            } else {
               return Intrinsics.areEqual(this.url, prompt.url);
            }
         }
      }

      public int hashCode() {
         // Both fields are non-null after the required-element check, so they are hashed directly.
         return this.name.hashCode() * 31 + this.url.hashCode();
      }

      /**
       * Copies name and url unchanged into the domain prompt.
       */
      public final FeedbackType.Prompt toDomain() {
         return new FeedbackType.Prompt(this.name, this.url);
      }

      public String toString() {
         String name = this.name;
         String url = this.url;
         return "Prompt(name=" + name + ", url=" + url + ")";
      }

      public static final class $serializer implements GeneratedSerializer {
         public static final FeedbackTypesResponse.Prompt.$serializer INSTANCE;
         private static final PluginGeneratedSerialDescriptor descriptor;

         private $serializer() {
         }

         public void serialize(Encoder encoder, FeedbackTypesResponse.Prompt value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            FeedbackTypesResponse.Prompt.write$Self$domain_release(value, output, desc);
            output.endStructure(desc);
         }

         /**
          * Bridge for the untyped interface. It casts, then delegates to the typed overload.
          */
         public void serialize(Encoder encoder, Object value) {
            this.serialize(encoder, (FeedbackTypesResponse.Prompt)value);
         }

         /**
          * Same pattern as Type's deserialize, with only two string elements.
          */
         public FeedbackTypesResponse.Prompt deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(desc);
            String name = null;
            String url = null;
            int seen = 0;
            // Sequential mode reads both strings in order and marks both bits, giving 3.
            if (input.decodeSequentially()) {
               name = input.decodeStringElement(desc, 0);
               url = input.decodeStringElement(desc, 1);
               seen = 3;
            } else {
               boolean reading = true;

               while(reading) {
                  int index = input.decodeElementIndex(desc);
                  switch(index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     name = input.decodeStringElement(desc, 0);
                     seen |= 1;
                     break;
                  case 1:
                     url = input.decodeStringElement(desc, 1);
                     seen |= 2;
                     break;
                  default:
                     // Only indices 0 and 1 exist for Prompt, so any other index stops decoding.
                     throw new UnknownFieldException(index);
                  }
               }
            }

            input.endStructure(desc);
            // If seen is below 3, the constructor throws before any field is set.
            return new FeedbackTypesResponse.Prompt(seen, name, url, (SerializationConstructorMarker)null);
         }

         /**
          * Two plain string serializers, in the same order as Name and Url.
          */
         public KSerializer[] childSerializers() {
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            return new KSerializer[]{(KSerializer)stringSerializer, stringSerializer};
         }

         public SerialDescriptor getDescriptor() {
            return descriptor;
         }

         public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
         }

         static {
            // Registers Name and Url as the required elements of a two-element descriptor.
            FeedbackTypesResponse.Prompt.$serializer serializer = new FeedbackTypesResponse.Prompt.$serializer();
            INSTANCE = serializer;
            PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbackTypesResponse.Prompt", (GeneratedSerializer)serializer, 2);
            serialDesc.addElement("Name", false);
            serialDesc.addElement("Url", false);
            descriptor = serialDesc;
         }
      }

      public static final class Companion {
         private Companion() {
         }

         /**
          * Returns the shared Prompt serializer instance on every call.
          */
         public final KSerializer serializer() {
            return (KSerializer)FeedbackTypesResponse.Prompt.$serializer.INSTANCE;
         }

         public Companion(DefaultConstructorMarker marker) {
            this();
         }
      }
   }

   /**
    * Serializer singleton for the whole response. It also decodes the six inherited ApiResponse
    * elements, because the constructor needs all nine values at once.
    */
   public static final class $serializer implements GeneratedSerializer {
      public static final FeedbackTypesResponse.$serializer INSTANCE;
      private static final PluginGeneratedSerialDescriptor descriptor;

      private $serializer() {
      }

      /**
       * Opens the structure, lets write$Self emit elements 0 to 8, then closes it.
       */
      public void serialize(Encoder encoder, FeedbackTypesResponse value) {
         Intrinsics.checkNotNullParameter(encoder, "encoder");
         Intrinsics.checkNotNullParameter(value, "value");
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         FeedbackTypesResponse.write$Self$domain_release(value, output, desc);
         output.endStructure(desc);
      }

      public void serialize(Encoder encoder, Object value) {
         this.serialize(encoder, (FeedbackTypesResponse)value);
      }

      /**
       * Reads all nine elements into locals, tracks each one in the mask, and leaves defaults and
       * required checks to the constructors.
       */
      public FeedbackTypesResponse deserialize(Decoder decoder) {
         Intrinsics.checkNotNullParameter(decoder, "decoder");
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         KSerializer[] serializers = FeedbackTypesResponse.childSerializers;
         List types;
         boolean success;
         String warning;
         ApiResponse.ResponseStatus additionalData;
         ApiResponse.ResponseCode responseCode;
         String helpUrl;
         ResponseMeta meta;
         Long id;
         int seen;
         String message;
         // In sequential mode every element is decoded in index order, and the mask is 511, which
         // is all nine bits from 1 to 256.
         if (input.decodeSequentially()) {
            success = input.decodeBooleanElement(desc, 0);
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            // Nullable elements use decodeNullableSerializableElement, so an explicit null in the
            // input is accepted for them.
            message = (String)input.decodeNullableSerializableElement(desc, 1, stringSerializer, (Object)null);
            id = (Long)input.decodeNullableSerializableElement(desc, 2, LongSerializer.INSTANCE, (Object)null);
            responseCode = (ApiResponse.ResponseCode)input.decodeNullableSerializableElement(desc, 3, ApiResponse.ResponseCode.$serializer.INSTANCE, (Object)null);
            meta = (ResponseMeta)input.decodeNullableSerializableElement(desc, 4, ResponseMeta.$serializer.INSTANCE, (Object)null);
            additionalData = (ApiResponse.ResponseStatus)input.decodeNullableSerializableElement(desc, 5, ApiResponse.ResponseStatus.$serializer.INSTANCE, (Object)null);
            types = (List)input.decodeSerializableElement(desc, 6, serializers[6], (Object)null);
            warning = (String)input.decodeNullableSerializableElement(desc, 7, stringSerializer, (Object)null);
            helpUrl = (String)input.decodeNullableSerializableElement(desc, 8, stringSerializer, (Object)null);
            seen = 511;
         } else {
            // Placeholders for the loop. An element that never appears keeps its placeholder, and
            // the constructors decide from the mask what it becomes.
            boolean reading = true;
            success = false;
            helpUrl = null;
            types = null;
            warning = null;
            additionalData = null;
            meta = null;
            message = null;
            id = null;
            responseCode = null;
            seen = 0;

            while(reading) {
               // The decoder maps each key to an index, including any alternative names registered
               // on the descriptor. -1 ends the object.
               int index = input.decodeElementIndex(desc);
               switch(index) {
               case -1:
                  reading = false;
                  break;
               case 0:
                  success = input.decodeBooleanElement(desc, 0);
                  seen |= 1;
                  break;
               case 1:
                  message = (String)input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, (Object)message);
                  seen |= 2;
                  break;
               case 2:
                  id = (Long)input.decodeNullableSerializableElement(desc, 2, LongSerializer.INSTANCE, (Object)id);
                  seen |= 4;
                  break;
               case 3:
                  responseCode = (ApiResponse.ResponseCode)input.decodeNullableSerializableElement(desc, 3, ApiResponse.ResponseCode.$serializer.INSTANCE, (Object)responseCode);
                  seen |= 8;
                  break;
               case 4:
                  meta = (ResponseMeta)input.decodeNullableSerializableElement(desc, 4, ResponseMeta.$serializer.INSTANCE, (Object)meta);
                  seen |= 16;
                  break;
               case 5:
                  additionalData = (ApiResponse.ResponseStatus)input.decodeNullableSerializableElement(desc, 5, ApiResponse.ResponseStatus.$serializer.INSTANCE, (Object)additionalData);
                  seen |= 32;
                  break;
               case 6:
                  // Types is decoded with a non-nullable call, so a null list in the input fails
                  // instead of producing null.
                  types = (List)input.decodeSerializableElement(desc, 6, serializers[6], (Object)types);
                  seen |= 64;
                  break;
               case 7:
                  warning = (String)input.decodeNullableSerializableElement(desc, 7, StringSerializer.INSTANCE, (Object)warning);
                  seen |= 128;
                  break;
               case 8:
                  helpUrl = (String)input.decodeNullableSerializableElement(desc, 8, StringSerializer.INSTANCE, (Object)helpUrl);
                  seen |= 256;
                  break;
               default:
                  // An index with no matching element stops decoding with UnknownFieldException.
                  throw new UnknownFieldException(index);
               }
            }
         }

         input.endStructure(desc);
         // The constructor throws if bit 64 is missing, so a response without Types is never
         // built.
         return new FeedbackTypesResponse(seen, success, message, id, responseCode, meta, additionalData, types, warning, helpUrl, (SerializationConstructorMarker)null);
      }

      /**
       * getNullable wraps each nullable element's serializer so its descriptor admits null. Slot 6
       * reuses the shared list serializer.
       */
      public KSerializer[] childSerializers() {
         KSerializer[] serializers = FeedbackTypesResponse.childSerializers;
         StringSerializer stringSerializer = StringSerializer.INSTANCE;
         return new KSerializer[]{(KSerializer)BooleanSerializer.INSTANCE, BuiltinSerializersKt.getNullable((KSerializer)stringSerializer), BuiltinSerializersKt.getNullable((KSerializer)LongSerializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)ApiResponse.ResponseCode.$serializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)ResponseMeta.$serializer.INSTANCE), BuiltinSerializersKt.getNullable((KSerializer)ApiResponse.ResponseStatus.$serializer.INSTANCE), serializers[6], BuiltinSerializersKt.getNullable((KSerializer)stringSerializer), BuiltinSerializersKt.getNullable((KSerializer)stringSerializer)};
      }

      public SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public KSerializer[] typeParametersSerializers() {
         return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
      }

      static {
         FeedbackTypesResponse.$serializer serializer = new FeedbackTypesResponse.$serializer();
         INSTANCE = serializer;
         // Element names and optional flags in index order. These names are the keys a format
         // writes and reads, so warning travels as KnownIssues and the success flag as s.
         PluginGeneratedSerialDescriptor serialDesc = new PluginGeneratedSerialDescriptor("com.priravik.remote.dto.feedback.FeedbackTypesResponse", (GeneratedSerializer)serializer, 9);
         serialDesc.addElement("s", true);
         // pushAnnotation attaches to the element added just before it, so this JsonNames instance
         // belongs to s and the next one to m.
         serialDesc.pushAnnotation(new FeedbackTypesResponse.$serializer.annotationImpl$JsonNames0());
         serialDesc.addElement("m", true);
         serialDesc.pushAnnotation(new FeedbackTypesResponse.$serializer.annotationImpl$JsonNames1());
         serialDesc.addElement("ID", true);
         // The fields responseCode, meta and additionalData travel as Redirect, UniversalDialog
         // and Error respectively.
         serialDesc.addElement("Redirect", true);
         serialDesc.addElement("UniversalDialog", true);
         serialDesc.addElement("Error", true);
         // The only required element, matching the bit-64 check in the constructor.
         serialDesc.addElement("Types", false);
         serialDesc.addElement("KnownIssues", true);
         serialDesc.addElement("HelpUrl", true);
         descriptor = serialDesc;
      }

      // alternative JSON name for the "s" element
      private static final class annotationImpl$JsonNames0 implements JsonNames {
         /**
          * Extra key that Json accepts in place of s when reading.
          */
         private final String[] names = new String[]{"Success"};

         public annotationImpl$JsonNames0() {
         }

         public String[] names() {
            return this.names;
         }

         public Class annotationType() {
            return JsonNames.class;
         }

         /**
          * Equal to any JsonNames with the same names array, whatever its class, as annotation
          * equality requires.
          */
         public boolean equals(Object other) {
            if (!(other instanceof JsonNames)) {
               return false;
            } else {
               JsonNames jsonNames = (JsonNames)other;
               String[] ownNames = this.names();
               String[] otherNames = jsonNames.names();
               return Arrays.equals(ownNames, otherNames);
            }
         }

         /**
          * Combines the array hash with a fixed constant. Equal name arrays always give equal
          * hashes, which keeps this consistent with equals.
          */
         public int hashCode() {
            String[] ownNames = this.names();
            return Arrays.hashCode(ownNames) ^ 0x17afccb8;
         }

         /**
          * Renders the annotation in source form together with its names.
          */
         public String toString() {
            String namesText = Arrays.toString(this.names());
            return "@kotlinx.serialization.json.JsonNames(names=" + namesText + ")";
         }
      }

      // alternative JSON name for the "m" element
      private static final class annotationImpl$JsonNames1 implements JsonNames {
         /**
          * Extra key that Json accepts in place of m when reading.
          */
         private final String[] names = new String[]{"Message"};

         public annotationImpl$JsonNames1() {
         }

         public String[] names() {
            return this.names;
         }

         public Class annotationType() {
            return JsonNames.class;
         }

         public boolean equals(Object other) {
            if (!(other instanceof JsonNames)) {
               return false;
            } else {
               JsonNames jsonNames = (JsonNames)other;
               String[] ownNames = this.names();
               String[] otherNames = jsonNames.names();
               return Arrays.equals(ownNames, otherNames);
            }
         }

         /**
          * Same hashing rule as the first JsonNames class, so the two differ only through their
          * names array.
          */
         public int hashCode() {
            String[] ownNames = this.names();
            return Arrays.hashCode(ownNames) ^ 0x17afccb8;
         }

         public String toString() {
            String namesText = Arrays.toString(this.names());
            return "@kotlinx.serialization.json.JsonNames(names=" + namesText + ")";
         }
      }
   }

   /**
    * Static entry point that returns the shared response serializer on every call.
    */
   public static final class Companion {
      private Companion() {
      }

      public final KSerializer serializer() {
         return (KSerializer)FeedbackTypesResponse.$serializer.INSTANCE;
      }

      /**
       * Delegates to the private constructor and ignores the marker.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
