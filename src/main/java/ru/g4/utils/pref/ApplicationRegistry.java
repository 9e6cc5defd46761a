package ru.g4.utils.pref;

import java.io.File;
import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Класс <tt>ApplicationRegistry</tt> содержит методы для регистрации/деарегистрации приложений
 * и сервисов в реестре системы.
 */
public class ApplicationRegistry {

    //собственно имена узлов реестра
    private static final String INSTALL_PREF_NODE = "install";
    /**
     * Child nodes of install under the system preference root, one per application kind.
     */
    private static final String SERVICES_PREF_NODE_NAME = "services";
    private static final String VISUAL_PREF_NODE_NAME = "visual";
    private static final String APPLICATION_PREF_NODE_NAME = "application";

    /**
     * @param args <p/>
     *             Регистратор приложений.<br>
     *             Параметры запуска:<br>
     *             <h4>
     *             "-register|-unregister [-service] [-visual] [-application] -path installDir"
     *             </h4>
     *             -register|-unregister<br>
     *             -service|-visual|-application<br>
     *             -path - расположение модулей приложения для регистрации
     *             </p>
     *             Логика работы метода:<br>
     *             0. Вывод справки в случае неправильно заданных
     *             аргументов<br>
     *             1. определение операции (регистрация или удаление из
     *             реестра) - ключи register||unregister<br>
     *             2. определение типа приложения (сервис или gui приложение)
     *             - ключ service||visual<br>
     *             3. Получение пути установки приложения ключ path<br>
     *             4. Конвертация пути в короткую/каноническую форму:<br>
     *             4.1. c:/dir1/dir2/../dir2 в c:/dir1/dir2<br>
     *             5. Дальше применяется статическое метод registerService,
     *             registerGUIApp или unregisterService, unregisterGUIApp<br>
     *             6. вывод "завершено успешно"<br>
     */
    public static void main(String... args) {
        Boolean register = false;
        Boolean unregister = false;
        Boolean service = false;
        Boolean visual = false;
        Boolean application = false;
        String path = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if ("-register".equalsIgnoreCase(arg)) {
                register = true;
            } else if ("-unregister".equalsIgnoreCase(arg)) {
                unregister = true;
            } else if ("-service".equalsIgnoreCase(arg)) {
                service = true;
            } else if ("-visual".equalsIgnoreCase(arg)) {
                visual = true;
            } else if ("-application".equalsIgnoreCase(arg)) {
                application = true;
            } else if ("-path".equalsIgnoreCase(arg) && i + 1 < args.length) {
                path = args[i + 1];
                i++;
            }
        }

        // The path is checked first, so a missing path is reported even when the other flags are
        // also wrong.
        if (path == null) {
            System.err.println("Application install dir undefined.\n" +
                    "Parameters format: \"-register|-unregister -service|-visual -path <application_install_dir>\"");
            return;
        }
        //должен быть задан ровно один из ключей -service, -visual, -application
        if (((service || visual) && application) ||
                (service && visual) ||
                (!service && !visual && !application)) { //obligate parameter
            System.err.println("!Illegal parameters.\nParameters format: \"-register|-unregister -service|-visual|-application -path <application_install_dir>\"");
            return;
        }

        // Exactly one of -register and -unregister is required; giving both or neither is
        // rejected.
        if (!(register ^ unregister)) {
            System.err.println("!Illegal parameters.\nParameters format: \"-register|-unregister -service|-visual|-application -path <application_install_dir>\"");
            return;
        }

        File installDir = new File(path);
        String installDirPath;
        try {
            // Registration and removal compare stored paths as exact strings. The canonical form
            // lets a relative path and its absolute spelling match the same entry.
            installDirPath = installDir.getCanonicalPath();
        } catch (IOException e) {
            System.err.println("Can't get CanonicalName for dir " + path);
            e.printStackTrace();
            return;
        }

        // At this point exactly one of service, visual and application is true, so each branch
        // makes one call.
        try {
            if (register) {
                if (service) {
                    registerService(installDirPath);
                } else if (visual) {
                    registerGUIApp(installDirPath);
                } else if (application) {
                    registerServiceApplication(installDirPath);
                }
                System.out.println("Service \"" + installDirPath + "\" registered successfully");
            } else {
                if (service) {
                    unregisterService(installDirPath);
                } else if (visual) {
                    unregisterGUIApp(installDirPath);
                } else if (application){
                    unregisterServiceApplication(installDirPath);
                }
                System.out.println("Service \"" + installDirPath + "\" unregistered successfully");
            }
        } catch (EPreferencesException ex) {
            System.err.println("Register/unregister error");
            ex.printStackTrace();
        }
    }

    /**
     * Регистрация сервиса
     */
    public static void registerService(String serviceRootDir) throws EPreferencesException {
        registerApplication(serviceRootDir, SERVICES_PREF_NODE_NAME);
    }

    /**
     * Регистрация GUI приложения
     */
    public static void registerGUIApp(String appRootDir) throws EPreferencesException {
        registerApplication(appRootDir, VISUAL_PREF_NODE_NAME);
    }

    public static void registerServiceApplication(String appRootDir) throws EPreferencesException {
        registerApplication(appRootDir, APPLICATION_PREF_NODE_NAME);
    }

    /**
     * Удаление сервиса из prefs
     */
    public static void unregisterService(String serviceRootDir) throws EPreferencesException {
        unregisterApplication(serviceRootDir, SERVICES_PREF_NODE_NAME);
    }

    /**
     * Удаление GUI приложения из prefs
     */
    public static void unregisterGUIApp(String appRootDir) throws EPreferencesException {
        unregisterApplication(appRootDir, VISUAL_PREF_NODE_NAME);
    }

    public static void unregisterServiceApplication(String appRootDir) throws EPreferencesException {
        unregisterApplication(appRootDir, APPLICATION_PREF_NODE_NAME);
    }

    //регистрация приложения в указанном узле
    private static void registerApplication(String appInstallDir, String preferencesNodeName) throws EPreferencesException {
        // node() creates the install node and the kind node if they are missing, so registering
        // into an empty store works.
        Preferences node = Preferences.systemRoot().
                node(INSTALL_PREF_NODE).
                node(preferencesNodeName);
        //если такой путь профилей еще не существует, то создаем новую запись в реестре
        if (!isPathRegistered(appInstallDir, node)) {
            // The new key is one above the largest numeric key, so numbers freed by earlier
            // removals are not reused.
            String newRegistryKey = getNewRegistryKey(node);
            node.put(newRegistryKey, appInstallDir);
        }
    }

    //удаление приложения из указанного узла реестра
    private static void unregisterApplication(String appInstallDir, String preferencesNodeName) throws EPreferencesException {
        // On an empty store this creates the nodes and then finds nothing to remove.
        Preferences node = Preferences.systemRoot().
                node(INSTALL_PREF_NODE).
                node(preferencesNodeName);
        String registrationKey;
        // Removes every key holding this path, not only the first, so duplicate entries in the
        // node are cleared too. Each pass deletes one key, so the loop ends once no key matches.
        do {
            registrationKey = getRegistrationKey(appInstallDir, node);
            if (registrationKey != null) {
                node.remove(registrationKey);
            }
        }
        while (registrationKey != null);
    }

    //возвращает true если appPath найден в возвращаемом значении getRegistrationKey()
    private static boolean isPathRegistered(String appPath, Preferences node) throws EPreferencesException {
        return getRegistrationKey(appPath, node) != null;
    }

    //возвращает ключ, под которым зарегистрирован appPath, или null
    private static String getRegistrationKey(String appPath, Preferences node) throws EPreferencesException {
        // Returns the first matching key in the order keys() yields them. A BackingStoreException
        // while reading the node is wrapped in EPreferencesException.
        String[] keys;
        try {
            keys = node.keys();
        } catch (BackingStoreException e) {
            throw new EPreferencesException(e);
        }
        for (String key : keys) {
            // The null default makes a key with no value fail to match instead of throwing.
            // appPath must not be null.
            String path = node.get(key, null);
            if (appPath.equals(path)) {
                return key;
            }
        }
        return null;
    }

    //возвращает новое не используемое значение ключа. Все ключи в реестре объекта node числовые
    private static String getNewRegistryKey(Preferences node) throws EPreferencesException {
        String[] keys;
        try {
            keys = node.keys();
        } catch (BackingStoreException e) {
            throw new EPreferencesException(e);
        }
        // Starting at zero means negative or non-numeric keys never lower the result, and an empty
        // node yields "1". For example, keys "1", "3" and "name" give "4".
        int maxKeyNumber = 0;
        for (String key : keys) {
            try {
                //если ключ числовой, то сравниваем с последним числом
                int keyNumber = Integer.parseInt(key);
                if (keyNumber > maxKeyNumber) {
                    maxKeyNumber = keyNumber;
                }
            } catch (NumberFormatException e) {
                //do nothing
            }
        }
        //возвращаем неиспользованное значение ключа
        return Integer.toString(maxKeyNumber + 1);
    }
}
