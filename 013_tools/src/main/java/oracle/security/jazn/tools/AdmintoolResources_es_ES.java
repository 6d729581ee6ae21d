/*
 * Supplies the Spanish (Spain) text for the admin tool's manual pages as a Java ResourceBundle.
 * ResourceBundle.getBundle selects it by its name suffix when the requested locale is es_ES. Any
 * key not found here falls back to parent bundles for the same base name, if they exist. The data
 * is one static key/value table. The inherited ListResourceBundle machinery reads it through
 * getContents the first time a key is looked up, so callers only use the standard lookup methods
 * such as getString.
 */
package oracle.security.jazn.tools;

import java.util.ListResourceBundle;

/**
 * AdminToolResources_es_ES is the set of resources for the admintool.
 * Upon request, this set will return UI strings for Spanish Spanish.
 * <p>
 * Each property is specified by a key/value pair of String's.
 */
public class AdmintoolResources_es_ES extends ListResourceBundle
{
private static final Object[][] sContents =
{
 {"man-cd",
  "NOMBRE\n\tcd - cambia el directorio de trabajo\n\n" +
  "SINOPSIS\n\tcd [ argumento ]\n\n" +
  "DESCRIPCI\u00d3N\n\tLa utilidad cd cambiar\u00e1 el directorio de trabajo del \n" +
  "\tshell actual. El directorio de trabajo es una\n\t" +
  "representaci\u00f3n relativa de dominio, usuarios, roles y \n\tpermisos. Si se llama sin operandos, el comando no tiene" +
  "\n\tefecto.\n"  
  }, 

 {"man-ls",
  "NOMBRE\n\tls - muestra el contenido del directorio\n\n" +
  "SINOPSIS\n\tls\n\n" +
  "DESCRIPCI\u00d3N\n\tPara cada directorio, ls muestra el contenido del directorio.\n\t" +
  "El contenido del directorio se corresponde con la informaci\u00f3n sobre" +
  "\n\tel dominio actual y el estado de pol\u00edticas y m\u00f3dulos de conexi\u00f3n. Por ejemplo, ls" +
  "\n\tmostrar\u00e1 en el directorio ra\u00edz todos los dominios, mientras" +
  "\n\tque al llamar ls en el subdirectorio de usuarios de un dominio" +
  "\n\tse muestran todos los usuarios del dominio.\n\n"  
  },

 {"man-add",
  "NOMBRE\n\tmkdir, mk, add - crea directorios\n\n" +
  "SINOPSIS\n\tmkdir <nombre del directorio> [par\u00e1metros adicionales]\n" +
  "DESCRIPCI\u00d3N\n\tEl comando mkdir crea el directorio especificado en el" +
  "\n\tdirectorio de trabajo actual. El directorio resultante" +
  "\n\trepresenta un nuevo dominio, usuario, rol, m\u00f3dulo de conexi\u00f3n o" +
  "\n\tpermiso seg\u00fan el directorio de trabajo actual. Por ejemplo, un" +
  "\n\tcomando mkdir ejecutado en el directorio ra\u00edz crear\u00e1" +
  "\n\tun dominio, mientras que un comando mkdir en el" +
  "\n\tsubdirectorio de usuarios de un dominio crear\u00e1 un nuevo" +
  "\n\tusuario de ese dominio. Tenga en cuenta que algunos comandos" +
  "\n\tmkdir necesitan par\u00e1metros adicionales para una ejecuci\u00f3n correcta.\n" +
  "CASOS\n" +
  "\t/realms           Al crear un nuevo dominio, el comando mkdir\n" +
  "\t                  necesita 4 par\u00e1metros para el tipo de proveedor\n" +
  "\t                  XML y 6 par\u00e1metros para un proveedor LDAP.\n" +
  "\t                  Los 4 par\u00e1metros para XML son:\n" +
  "\t                  <nombre del dominio>  <nombre del administrador>\n" +
  "\t                  <contrase\u00f1a del administrador>  <rol del administrador>\n" +
  "\t                  donde el usuario administrador y rol del administrador\n" +
  "\t                  se crear\u00e1 junto con el dominio. Los 6 par\u00e1metros para\n" +
  "\t                  LDAP son: <nombre del dominio> <nombre del administrador>\n" +
  "\t                  <base de b\u00fasqueda de usuario> <base de b\u00fasqueda de rol>\n" +
  "\t                  <tipo de dominio> donde..\n" +
  "\t../users          Al crear un usuario, el comando mkdir\n" +
  "\t                  necesita 2 par\u00e1metros:\n" +
  "\t                  <nombre de usuario> <contrase\u00f1a>\n" +
  "\t../roles          Al crear un rol, no se necesitan\n" +
  "\t                  par\u00e1metros adicionales.\n" +
  "\t../permissions    No hay soporte para crear\n" +
  "\t                  permisos.\n" +
  "\t../loginmodules   Al crear una nueva aplicaci\u00f3n, el\n" +
  "\t                  comando mkdir necesita al menos 3\n" +
  "\t                  par\u00e1metros con el orden\n" +
  "\t                  <nombre_aplicaci\u00f3n> <clase_m\u00f3duloconexi\u00f3n>\n" +
  "\t                  <indicador_control> <opciones>\n" +
  "\t../loginmodules/  Al crear un nuevo m\u00f3dulo de conexi\u00f3n para\n" +
  "\t<aplicaci\u00f3n>     una aplicaci\u00f3n existente, el comando mkdir\n" +
  "\t                  necesita al menos 2 par\u00e1metros,\n" +
  "\t                  con el orden\n" +
  "\t                  <clase_m\u00f3duloconexi\u00f3n> <indicador_control>\n" +
  "\t                  <opciones>\n" +
  "\t../options        Al crear una nueva opci\u00f3n para un m\u00f3dulo\n" +
  "\t                  de conexi\u00f3n, se necesita un par\u00e1metro\n" +
  "\t                  con el formato <nombre>=<valor>.\n\n"  
  },

 {"man-set",
  "NOMBRE\n\tset - actualiza el valor de las entradas\n\n" +
  "SINOPSIS\n\tset <nombre>=<valor>\n\n" +
  "DESCRIPCI\u00d3N\n\tLa utilidad set actualiza el valor del nombre especificado.\n" +
  "\tSe utiliza para actualizar la clase, el indicador de control\n" +
  "\to la opci\u00f3n de clase de m\u00f3dulo de conexi\u00f3n, seg\u00fan el\n" +
  "\tdirectorio de trabajo actual.\n" +
  "CASOS\n" +
  "\t../loginmodules/  El nombre de la clase del m\u00f3dulo de conexi\u00f3n\n" +
  "\t<aplicaci\u00f3n>/    y el indicador de control se pueden actualizar\n" +
  "\t<m\u00f3duloconexi\u00f3n>     con la sintaxis  class=<nombre_clase>\n" +
  "\t                  y control_flag=<indicador_control>\n" +
  "\t                  respectivamente.\n" +
  "\t../options        El valor de una opci\u00f3n existente de un\n" +
  "\t                  m\u00f3dulo de conexi\u00f3n se puede actualizar con\n" +
  "\t                  la sintaxis <nombre>=<valor>.\n\n"  
  },

 {"man-rm",
  "NOMBRE\n\trm - elimina entradas de directorio\n\n" +
  "SINOPSIS\n\trm <nombre del directorio>\n\n" +
  "DESCRIPCI\u00d3N\n\tLa utilidad rm elimina la entrada de directorio especificada.\n" +
  "\tEl resultado se corresponde a un comando drop o revoke en\n" +
  "\tel espacio de gesti\u00f3n de m\u00f3dulos de conexi\u00f3n y pol\u00edticas de dominio\n" +
  "\tseg\u00fan el directorio de trabajo actual.\n\n"  
  },

 {"man-pwd",
  "NOMBRE\n\tpwd - devuelve el nombre del directorio de trabajo\n\n" +
  "SINOPSIS\n\tpwd\n\n" +
  "DESCRIPCI\u00d3N\n\tpwd devuelve un nombre de ruta de acceso absoluta que corresponde\n" +
  "\tal directorio de trabajo en el que est\u00e1 actualmente el usuario.\n\n"  
  },

 {"man-clear",
  "NOMBRE\n\tclear - limpia la pantalla del terminal\n\n" +
  "SINOPSIS\n\tclear\n\n" +
  "DESCRIPCI\u00d3N\n\tclear limpia la pantalla incluyendo 80 l\u00edneas en blanco.\n \n" 
  },
 
 {"man-help",
  "NOMBRE\n\thelp - muestra la pantalla de ayuda de sintaxis\n\n" +
  "SINOPSIS\n\thelp [<comando>]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando help muestra la sintaxis del comando especificado.\n" +
  "\tSi se utiliza help sin argumentos, aparece una breve ayuda\n" +
    "\tsobre todos los comandos de la l\u00ednea de comandos. En el modo\n" +
    "\tde shell, el comando help muestra todos los\n" +
  "\tcomandos \u00fanicos del shell de JAZN.\n" +
  "\tUtilice -help para mostrar los comandos disponibles\n" +
  "\tnormalmente en la l\u00ednea de comandos.\n\n"
 },

 {"man-man",
  "NOMBRE\n\tman - muestra informaci\u00f3n de referencia\n\n" +
  "SINOPSIS\n\tman <comando>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando man muestra informaci\u00f3n\n" +
  "\tsobre el comando especificado.\n\n"  
  },

 {"man-listusers",
  "NOMBRE\n\tlistusers - muestra usuarios\n\n" +
  "SINOPSIS\n\tlistusers [<dominio> [-role <rol>|-perm <permiso>]]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando listusers muestra los usuarios en el dominio\n" +
  "\tespecificado que pertenecen a un rol o que tienen un permiso especificado.\n" +
  "\tSi llama a listusers sin argumentos, muestra todos\n" +
  "\tlos usuarios en todos los dominios.\n" +
  "\nCASOS\n\n" +
  "\tSin_Par\u00e1metro               muestra usuarios en todos los dominios \n\n" +
  "\t<dominio>                    muestra todos los usuarios del dominio \n\n" +
  "\t<dominio> -role <rol>       muestra todos los usuarios que tienen rol\n\tespecificado en el dominio especificado\n\n" +
  "\t<dominio> -perm <permiso> muestra todos los usuarios con el permiso especificado\n\t en el dominio\n\tespecificado\n\n"  
  },

 {"man-listroles",
  "NOMBRE\n\tlistroles - muestra roles\n\n" +
  "SINOPSIS\n\tlistroles [<dominio> [<usuario>|-role <rol>]]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando listroles muestra los roles en el dominio \n" +
  "\tespecificado que pertenecen a un rol o que tienen un permiso \n" +
  "\tespecificado. Si llama a listroles sin argumentos,\n\t muestra todos los roles en todos los dominios.\n" +
  "\nCASOS\n\n" +
  "\tSin_Par\u00e1metro               muestra todos los roles en todos los dominios\n\n" +
  "\t<dominio>                    muestra todos los roles del dominio\n\n" +
  "\t<dominio> -role <rol>       muestra todos los roles con rol\n" +
  "\t                           especificado en el dominio\n\n" +
  "\t<dominio> -perm <permiso> muestra todos los roles con permiso especificado\n" +
  "\t                           en el dominio\n\n"  
  },

 {"man-listrealms",
  "NOMBRE\n\tlistrealms - muestra dominios\n\n" +
  "SINOPSIS\n\tlistrealms [<dominio>]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando listrealms muestra todos los dominios que coinciden con\n" +
  "\t<dominio> que pueden contener hasta un car\u00e1cter de comod\u00edn '*'.\n" +
  "\tSi llama a listrealms sin argumentos, muestra todos los\n" +
  "\tdominios del sistema.\n\n"
    },

 {"man-listperms",
  "NOMBRE\n\tlistperms - muestra los permisos\n\n" +
  "SINOPSIS\n\tlistperms [<dominio> {-user <usuario> |-role <rol>} |\n" +
  "\t   <clase_principal> <par\u00e1metros_principal> | <nombre_permiso>] |\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando listperms muestra los permisos otorgados a un\n\tusuario, rol o principal o que coincide con <nombre_permiso>" +
  "\n\tque puede contener un comod\u00edn '*'.\n" +
  "\nCASOS\n\n" +
    "\tSin_Par\u00e1metros               muestra todos los permisos registrados\n" +
  "\t                           por nombre mostrado.\n" +
  "\t<dominio> <usuario>             muestra todos los permisos otorgados\n" +
  "\t                           al usuario especificado.\n" +
  "\t<dominio> -role <rol>       muestra todos los permisos otorgados\n" +
  "\t                           al rol especificado.\n" +
  "\t<clase_principal>          muestra todos los permisos otorgados\n" +
  "\t        <par\u00e1metros_principal> al principal especificado.\n" +
  "\t<nombre_permiso>          muestra todos los permisos que coinciden con\n" +
  "\t                           <nombre_permiso>\n\n"
  },

 {"man-listperm",
  "NOMBRE\n\tlistperm - muestra informaci\u00f3n detallada sobre un permiso\n\n" +
  "SINOPSIS\n\tlistperm <nombre del permiso>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando listperm muestra informaci\u00f3n detallada sobre\n" +
  "\ttel permiso especificado, incluida informaci\u00f3n como el\n" +
  "\tnombre mostrado, la clase, la descripci\u00f3n y las acciones.\n"  
  },

 {"man-listprncpls",
  "NOMBRE\n\tlistprncpls - muestra todas las clases de principales registradas.\n\n" +
  "SINOPSIS\n\tlistprncpls [<nombre_principal>]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando listprncpl muestra todas las clases de principal \n" +
  "\tque coincidan con <nombre_principal> que puede contener hasta\n" +
  "\tun car\u00e1cter de comod\u00edn '*'. Si llama a listprncpls sin\n" +
  "\targumento, muestra todas las clases de principales registradas\n\t con PrincipalClassManager.\n\n"  
  },

 {"man-listprncpl",
  "NOMBRE\n\tlistprncpl - muestra informaci\u00f3n detallada sobre un principal\n\n" +
  "SINOPSIS\n\tlistprncpl <nombre del principal>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando listprncpl muestra informaci\u00f3n detallada\n" +
  "\tsobre el principal especificado, incluida informaci\u00f3n como\n" +
  "\tel nombre mostrado, la clase, la descripci\u00f3n y las acciones.\n" 
  },

 {"man-listloginmodules",
  "NOMBRE\n\tlistloginmodules - muestra las clases de m\u00f3dulo de conexi\u00f3n registradas\n\n" +
  "SINOPSIS\n\tlistloginmodules [<nombre de la aplicaci\u00f3n> [<clase_m\u00f3duloconexi\u00f3n>]]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando listloginmodules muestra los nombres de clase de\n" +
  "\tm\u00f3dulo de conexi\u00f3n registrados para la aplicaci\u00f3n especificada\n" +
  "\to muestra informaci\u00f3n detallada sobre un m\u00f3dulo de conexi\u00f3n.\n" +
  "\tSi se utiliza listloginmodules sin argumentos, muestra\n" +
  "\ttodos los m\u00f3dulos de conexi\u00f3n de todas las aplicaciones.\n" +
  "\nCASOS\n\n" +
  "\tSin_Par\u00e1metros               muestra todos los m\u00f3dulos de conexi\u00f3n\n"  +
  "\t                           de todas las aplicaciones\n\n" +
  "\t<nombre de la aplicaci\u00f3n>         muestra todos los m\u00f3dulos de conexi\u00f3n\n" +
  "\t                           de la aplicaci\u00f3n especificada\n\n" +
  "\t<nombre de la aplicaci\u00f3n>         muestra una decsripci\u00f3n detallada del\n" + 
  "\t<clase_m\u00f3duloconexi\u00f3n>       m\u00f3dulo de conexi\u00f3n\n\n"  
  },

 {"man-adduser",
  "NOMBRE\n\tadduser - crea un nuevo usuario\n\n" +
  "SINOPSIS\n\tadduser <dominio> <nombre de usuario> <contrase\u00f1a>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando adduser crea un nuevo usuario con la contrase\u00f1a" +
  "\n\tespecificada en el dominio especificado. Esta funci\u00f3n no est\u00e1" +
  "\n\tsoportada actualmente para proveedores de LDAP\n\n"  
  }, 

 {"man-addrole",
  "NOMBRE\n\taddrole - crea un nuevo rol\n\n" +
  "SINOPSIS\n\taddrole <dominio> <rol>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando addrole crea un nuevo rol en el dominio" +
  "\n\tespecificado. Esta funci\u00f3n no est\u00e1 soportada actualmente" +
  "\n\tpara proveedores de LDAP\n\n"
  },
  
 {"man-addrealm",
  "NOMBRE\n\taddrealm - agrega un nuevo dominio\n\n" +
  "SINOPSIS\n\taddrealm <dominio> <administrador> {<contrase\u00f1aadministrador> <roladministrador> |\n" +
  "\n\t         <roladministrador> <baseusuario> <baserol> <tipodominio>}\n" +
  "DESCRIPCI\u00d3N\n\tEl comando addrealm crea un nuevo dominio en el sistema.\n" +
  "\tTenga en cuenta que la sintaxis para crear dominios var\u00eda\n" +
  "\ten gran medida seg\u00fan el tipo de proveedor.\n" +
  "\nCASOS\n\n" +
  "\t<dominio> <administrador>            crea un dominio xml con el\n" +
  "\t<contrase\u00f1aadministrador>  usuario administrador, la\n" +
  "\t<roladministrador>         contrase\u00f1a y el rol especificados.\n\n" +
  "\t<dominio> <administrador>  crea un dominio LDAP con el rol de\n" +
  "\t<roladministrador>         administrador, base de b\u00fasqueda de\n" +
  "\t<baseusuario> <baserol>    usuario, base de b\u00fasqueda de rol y\n" +
  "\t<tipodominio>              tipo de dominio especificados.\n\n"  
  },

 {"man-addperm",
  "NOMBRE\n\taddperm - registra un nuevo permiso\n\n" +
  "SINOPSIS\n\taddperm <nombre_permiso> <clase_permiso> <acci\u00f3n> <destino> [<descripci\u00f3n>]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando addperm registra un nuevo permiso con " +
  "\n\tPermissionClassManager. Tanto el nombre de permiso como la" +
  "\n\tdescripci\u00f3n pueden ser varias palabras si van entre \"\". La acci\u00f3n" +
  "\n\tno puede ser nula, pero para el destino se puede utilizar -null en" +
  "\n\tlugar de un destino real.\n\n"  
  },

 {"man-addprncpl",
  "NOMBRE\n\taddprncpl - registra un nuevo principal\n\n" +
  "SINOPSIS\n\taddprncpl <nombre_principal> <clase_principal> <par\u00e1metros> [<descripci\u00f3n>]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando addprncpl registra un nuevo principal con" +
  "\n\tPrincipalClassManager. Tanto el nombre de permiso como la" +
  "\n\tdescripci\u00f3n pueden ser varias palabras si van entre \" \". Los" +
  "\n\tpar\u00e1metros se pueden definir en nulo, utilizando -null en lugar" +
  "\n\tde un par\u00e1metro real.\n\n"  
  },

 {"man-addloginmodule",
  "NOMBRE\n\taddloginmodule - registra un nuevo m\u00f3dulo de conexi\u00f3n\n\n" +
    "SINOPSIS\n\t<nombre_aplicaci\u00f3n> <clase_m\u00f3duloconexi\u00f3n> <indicador_control> [<opciones>]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando addloginmodule registra un nuevo m\u00f3dulo de conexi\u00f3n\n" +
  "\tcon LoginModuleManager o actualiza el indicador de control y las opciones\n" +
  "\tde un m\u00f3dulo de conexi\u00f3n existente. El indicador de control puede ser\n" +
  "\tnecesario, requisito, suficiente u opcional. Las opciones se pueden\n" +
  "\tproporcionar como una secuencia de pares nombre=valor.\n" +
  "\nNOTAS\n\tEjemplo de sintaxis:\n" +
  "\taddloginmodule myApp oracle.security.jazn.realm.RealmLoginModule\n" +
  "\t\tes necesario que debug=true addAllRoles=true\n\n"  
  },

 {"man-remuser",
  "NOMBRE\n\tremuser - elimina un usuario\n\n" +
  "SINOPSIS\n\tremuser <dominio> <usuario>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando remuser elimina el usuario especificado del\n" +
  "\tsistema. Si no existe el usuario, se muestra un mensaje\n" +
  "\tde error.\n\n"  
  },

 {"man-remrole",
  "NOMBRE\n\tremrole - elimina un rol\n\n" +
  "SINOPSIS\n\tremrole <dominio> <rol>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando remrole elimina el rol especificado del\n" +
  "\tsistema. Si el rol no existe, aparece un mensaje de error.\n" + 
  "\t\n\n"
  },

 {"man-remrealm",
  "NOMBRE\n\tremrealm - elimina un dominio\n\n" +
  "SINOPSIS\n\tremrealm <dominio>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando remrealm elimina el dominio especificado\n" +
  "\tdel sistema. Si el dominio no existe, se muestra un\n" +
  "\tmensaje de error.\n\n"  
  },

 {"man-remperm",
  "NOMBRE\n\tremperm - anula el registro de un permiso de PermissionClassManager\n\n" +
  "SINOPSIS\n\tremperm <nombre_permiso>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando remperm anula el registro del permiso especificado" +
  "\n\t del sistema.\n\n" 
  },

 {"man-remprncpl",
  "NOMBRE\n\tremprncpl - anula el registro de un principal de PrincipalClassManager\n\n" +
  "SINOPSIS\n\tremprncpl <nombre_principal>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando remprncpl anula el registro del principal especificado\n" +
  "\tdel sistema.\n\n"  
  },

 {"man-remloginmodule",
  "NOMBRE\n\tremloginmodule - anula el registro de un m\u00f3dulo de conexi\u00f3n de LoginModuleManager\n\n" +
  "SINOPSIS\n\tremloginmodule <nombre_aplicaci\u00f3n> <nombre_m\u00f3duloconexi\u00f3n>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando remloginmodule anula el registro del m\u00f3dulo" + 
  "\n\tde conexi\u00f3n especificado de la aplicaci\u00f3n especificada del \n\tsistema.\n\n"  
  },

 {"man-grantperm",
  "NOMBRE\n\tgrantperm - otorga un permiso a un principal\n\n" +
  "SINOPSIS\n\tgrantperm {<dominio> {-user <usuario>|-role <rol>} |\n" +
    "\t              <clase_principal> <par\u00e1metros_principal>}\n" +
    "\t                  <clase_permiso> [<par\u00e1metros_permiso>]\n\n" +
    "DESCRIPCI\u00d3N\n\tEl comando grantperm otorga un permiso al usuario, rol\n" +
    "\to principal especificado. El nombre de clase de permiso debe estar\n" + 
    "\tdefinido completamente (p. ej., java.security.permission)\n" +
    "\ty los par\u00e1metros de permiso proporcionados deben coincidir\n" +
    "\tcon el constructor de la clase de permiso especificada. Por ejemplo,\n" +
    "\tpara los permisos que necesitan un destino y una acci\u00f3n, <par\u00e1metros_permiso>" +
    "\n\tser\u00edan dos par\u00e1metros formados por <nombre_destino> y" +
  "\n\t<nombre_acci\u00f3n>.\n" +
  "\nCASOS\n\n" +
  "\t<dominio> <usuario> . . .   otorga a un usuario el permiso" +
  "\n\t                           especificado.\n\n" +
    "\t<dominio> -role <rol> . . . otorga a un rol el permiso" +
    "\n\t                           especificado.\n\n" +
    "\t<clase_principal>           otorga a un principal el permiso" + 
    "\n\t  <par\u00e1metros_principal> . . . especificado.\n\n"  
    },
 {"man-grantrole",
  "NOMBRE\n\tgrantrole - otorga un rol a un principal\n\n" +
  "SINOPSIS\n\tgrantrole <rol> <dominio> [user|-role <de_rol>]\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando grantrole otorga un rol al usuario o rol" +
  "\n\tespecificado.\n" +
  "\nCASOS\n\n" +
  "\t<dominio> <usuario>             otorga a un usuario el rol" +
  "\n\t                           especificado.\n\n" +
  "\t<dominio> -role <rol>       otorga a un rol el rol" +
  "\n\t                           especificado.\n\n"  
  },

 {"man-revokeperm",
  "NOMBRE\n\trevokeperm - revoca un permiso de un principal\n\n" +
  "SINOPSIS\n\trevokeperm {<dominio> {-user <usuario>|-role <rol>} |\n" +
    "\t              <clase_principal> <par\u00e1metros_principal>}\n" +
    "\t                  <clase_permiso> [<par\u00e1metros_permiso>]\n\n" +
    "DESCRIPCI\u00d3N\n\tEl comando revokeperm revoca un permiso del usuario, rol" +
    "\n\to  principal especificado. El nombre de clase de permiso debe estar" +
    "\n\tdefinido completamente (p. ej., java.security.permission)" +
    "\n\ty los par\u00e1metros de permiso proporcionados deben coincidir" +
    "\n\tcon el constructor de la clase de permiso especificada. Por ejemplo," +
    "\n\tpara los permisos que necesitan un destino y una acci\u00f3n, <par\u00e1metros_permiso>" +
    "\n\tser\u00edan dos par\u00e1metros formados por <nombre_destino> y" +
  "\n\t<nombre_acci\u00f3n>.\n" +
  "\nCASOS\n\n" +
  "\t<dominio> <usuario> . . .   revoca de un usuario el permiso" +
  "\n\t                           especificado.\n\n" +
    "\t<dominio> -role <rol> . . . revoca de un rol el permiso" +
    "\n\t                           especificado.\n\n" +
    "\t<clase_principal>           revoca de un principal el permiso" + 
    "\n\t  <par\u00e1metros_principal> . . . especificado.\n\n"
  },

 {"man-revokerole",
  "NOMBRE\n\trevokerole - revoca un rol de un principal\n\n" +
  "SINOPSIS\n\trevokerole <rol> <dominio> {user|-role <de_rol>}\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando revokerole revoca un rol del usuario" +
  "\n\to rol especificado.\n\n" 
  },
 
 {"man-revokerole",
  "NOMBRE\n\trevokerole - revoca un rol de un principal\n\n" +
  "SINOPSIS\n\trevokerole <rol> <dominio> {user|-role <a_rol>}\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando revokerole revoca un rol del usuario" +
  "\n\to rol especificado.\n\n" 
  },

 {"man-setpasswd",
  "NOMBRE\n\tsetpasswd - define una contrase\u00f1a para el usuario\n\n" +
  "SINOPSIS\n\tsetpasswd <dominio> <usuario> <contrase\u00f1a_antigua> <contrase\u00f1a_nueva>\n\n" +
  "DESCRIPCI\u00d3N\n\tEl comando setpasswd define una nueva contrase\u00f1a para el" +
  "\n\tusuario especificado. Si utiliza un indicador -null para la nueva" +
  "\n\tcontrase\u00f1a, se crear\u00e1 una contrase\u00f1a vac\u00eda.\n\n"  
  },

  {"man-checkpasswd",
  "NOMBRE\n  \tcheckpasswd - comprueba si existe una contrase\u00f1a para el usuario\n\n  SINOPSIS\n  \tcheckpasswd <dominio> <usuario> [-pw <contrase\u00f1a]\n\n  DESCRIPCI\u00d3N\n  \tEl comando checkpasswd proporciona informaci\u00f3n sobre la\n  \tverificaci\u00f3n del usuario especificado.\n" +
  "\n  CASOS\n\n  \t<dominio> <usuario>             muestra un mensaje que indica\n  \t                           si hay una contrase\u00f1a definida para\n  \t                           el usuario especificado.\n\n  \t<dominio> <usuario> -pw <contrase\u00f1a> muestra un mensaje que indica\n  \t                           si la contrase\u00f1a especificada\n  \t                           autentica correctamente\n  \t                           al usuario especificado.\n\n"  
  },

 {"man-getconfig",
  "NOMBRE\n" + 
  "  \tgetconfig - muestra el valor del par\u00e1metro application.xml\n\n" +
  "  SINOPSIS\n" +
  "  \tgetconfig\n\n"  +
  "  DESCRIPCI\u00d3N\n" +
  "  \tEl comando getconfig muestra los valores XML que se deben introducir\n" +
  "  \ten orion-application.xml para utilizar JAZN \n" +
  "  \tUserManager con los proveedores de LDAP. \n\n"  
  },

  {"man-convert",
  "NOMBRE\n" + 
  "  \tconvert - convierte usuarios de princpals.xml\n\n" +
  "  SINOPSIS\n" +
  "  \tconvert <nombrearchivo> <dominio>\n\n"  +
  "  DESCRIPCI\u00d3N\n" +
  "  \tEl comando convert convierte usuarios y grupos de\n" +
  "  \tprincipals.xml a JAZN. Los usuarios se asignan a JAZN \n" +
  "  \tRealmUsers en el dominio especificado y los grupos se asignan a roles\n" +
  "  \tcon permisos de grupo otorgados a esos roles. Tenga\n" +
  "  \ten cuenta que los usuarios desactivados no se convierten.\n\n" +
  "  NOTAS\n" +
  "  \tSe producen dos problemas comunes con este proceso de\n" +
  "  \tconversi\u00f3n. El primer problema se debe a la falta de una URI de\n" +
  "  \tarchivo DTD adecuada. En estos casos, la funci\u00f3n de conversi\u00f3n\n" +
  "  \tpermanece en espera para recuperar el DTD a trav\u00e9s de la red. Para\n" +
  "  \tsolucionar este problema, modifique principals.xml para apuntar a\n" +
  "  \tuna URI de trabajo. El segundo problema se puede producir si los\n" +
  "  \tpermisos otorgados en principals.xml no est\u00e1n en classpath. Para\n" +
  "  \tresolver este problema, cambie el par\u00e1metro de classpath\n" +
  "  \ten la l\u00ednea de comandos, entorno o manifiesto\n" +
  "  \tseg\u00fan corresponda.\n\n"  
  },
  
  {"man-migrate",
  "NOMBRE\n" + 
  "  \tmigrate - migra usuarios de princpals.xml\n\n" +
  "  SINOPSIS\n" +
  "  \tmigrate <nombrearchivo> <dominio>\n\n"  +
  "  DESCRIPCI\u00d3N\n" +
  "  \tEl comando migrate migra usuarios y grupos de\n" +
  "  \tprincipals.xml a JAZN.  Los usuarios se asignan a JAZN \n" +
  "  \tRealmUsers en el dominio especificado y los grupos se asignan a roles\n" +
  "  \tcon permisos de grupo otorgados a esos roles. Tenga\n" +
  "  \ten cuenta que los usuarios desactivados no se migran.\n\n" +
  "  NOTAS\n" +
  "  \tEste comando est\u00e1 anticuado.\n  \tUtilice el comando convert en su lugar.\n\n"  
  },
  
  {"man-clustersupport",
  "NOMBRE\n" + 
  "  \tclustersupport - activa el soporte de agrupamiento en la herramienta de administraci\u00f3n de jazn\n\n" +
  "  SINOPSIS\n" +
  "  \tclustersupport <directorio_ra\u00edz_oracle>\n\n"  +
  "  DESCRIPCI\u00d3N\n" +
  "  \tSi el soporte de agrupamiento est\u00e1 activado, la herramienta de administraci\u00f3n de jazn propagar\u00e1 los cambios realizados en los archivos locales de todos los plugins en el repositorio y en el resto de instancias del agrupamiento. \n\n" 
  }, 
  
  {"man-shell",
  "NOMBRE\n" + 
  "  \tshell - inicia el shell de JAZN\n\n" +
  "  SINOPSIS\n" +
  "  \tshell\n\n"  +
  "  DESCRIPCI\u00d3N\n" +
  "  \tEl comando shell inicia el shell\n\n" 
  }
};

/**
 * Returns the shared static table itself rather than a copy, so each instance of this bundle hands
 * back the same array. ListResourceBundle calls this lazily on the first key lookup and copies the
 * pairs into its own lookup map; later lookups such as getString("man-ls") are answered from that
 * map. Since every value is a String, getString can return any of these pages without a
 * ClassCastException.
 */
public Object [][] getContents() { return sContents; }
}
